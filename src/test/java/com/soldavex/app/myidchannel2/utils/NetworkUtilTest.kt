/*
 * Tests NetworkUtil's requests against a MockWebServer, which its rule starts for each test and
 * which gives queued answers in order. answer() queues one body per argument, each with an
 * optional header. The same calls are also made through extension functions on a ShadowNetwork
 * instance. The tests cover GET and POST with cookies sent and updated, form bodies, downloads to
 * files and to bytes, the shared OkHttp client's timeout, failing answers and connectivity state.
 */
package com.soldavex.app.myidchannel2.utils

import android.net.ConnectivityManager
import com.soldavex.app.myidchannel2.AppHost
import com.soldavex.app.myidchannel2.HostTest
import com.soldavex.app.myidchannel2.utils.NetworkUtil.HttpRequestMethod.GET
import com.soldavex.app.myidchannel2.utils.NetworkUtil.HttpRequestMethod.POST
import com.soldavex.app.myidchannel2.utils.ext.check
import com.soldavex.app.myidchannel2.utils.ext.downloadFile
import com.soldavex.app.myidchannel2.utils.ext.getNetworkInfo
import com.soldavex.app.myidchannel2.utils.ext.httpRequestFile
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

class NetworkUtilTest : HostTest() {
    @get:Rule
    val server = MockWebServer()

    @get:Rule
    val folder = TemporaryFolder()

    private val network = ShadowNetwork.newInstance(1)

    /**
     * Every request goes to the same path, so only the queue order tells the answers apart.
     */
    private fun url() = server.url("/f").toString()

    private fun answer(vararg bodies: String, header: String? = null) = bodies.forEach {
        server.enqueue(MockResponse().setBody(it).apply { header?.let { addHeader(it) } })
    }

    @Test
    fun httpRequestGetAndPost_withCookiesInAndOut() {
        // Two answers are queued, and takeRequest gives the recorded requests in order, so the
        // second call drains the second request before the next check.
        answer("got", "ok")
        assertEquals("got", NetworkUtil.httpRequest(url()))
        assertEquals("ok", NetworkUtil.okHttpRequest(url()))
        assertEquals("GET", server.takeRequest().method)
        server.takeRequest()

        answer("posted", header = "Set-Cookie: sid=42")
        val cookie = NetworkUtil.CookieString("user=me")
        // The CookieString's value goes out in the Cookie header and is then replaced by the
        // server's Set-Cookie value.
        assertEquals("posted", NetworkUtil.httpRequest(url(), POST, "a=1&b=2", true, cookie))
        val post = server.takeRequest()
        assertEquals("POST", post.method)
        assertEquals("a=1&b=2", post.body.readUtf8())
        assertTrue(post.getHeader("Cookie")!!.contains("user=me"))
        assertEquals("sid=42", cookie.string)

        answer("no params")
        assertEquals("no params", NetworkUtil.httpRequest(url(), POST, null, false, null))
        assertEquals("POST", server.takeRequest().method)
        // Sent as plain bytes, so the server's writes can end inside a character.
        val text = "a" + "😀".repeat(20000)
        // The body is 80001 bytes in UTF-8 (1 plus 20000 characters of 4 bytes each), and all of
        // it must decode back to the same text.
        server.enqueue(MockResponse().setBody(Buffer().write(text.toByteArray())))
        assertEquals(text, NetworkUtil.httpRequest(url()))
    }

    @Test
    fun apacheClientGetAndPost_withCookies() {
        answer("bytes", header = "Set-Cookie: sid=7")
        val cookie = NetworkUtil.CookieString("")
        // Pairs with an empty key, with no '=', or empty ones are dropped, so "a=1&=x&b&c=3&" is
        // sent as "a=1&c=3".
        assertEquals("bytes", String(NetworkUtil.httpClientRequest(url(), POST, "a=1&=x&b&c=3&", true, cookie)))
        assertEquals("a=1&c=3", server.takeRequest().body.readUtf8())
        assertEquals("sid=7", cookie.string)

        answer("text")
        assertEquals("text", NetworkUtil.httpClientRequestString(url(), GET, null, false, null))
    }

    @Test
    fun downloads() {
        // A dispatcher answers every request with "data", however many requests the loop and the
        // calls after it make.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody("data")
        }
        val file = folder.newFile()
        for (download in listOf({ NetworkUtil.downloadFile(url(), file) }, { NetworkUtil.downloadFile(url(), file, 3000) },
                { network.downloadFile(url(), file) })) {
            file.delete()
            download()
            assertEquals("data", file.readText())
        }
        assertEquals("data", String(NetworkUtil.httpRequestFile(url().removePrefix("http://"))))
        assertEquals("data", String(network.httpRequestFile(url().removePrefix("http://"))))
        file.delete()
        // The overloads that write to a file return true on success.
        assertTrue(NetworkUtil.httpRequestFile(url(), file) && network.httpRequestFile(url(), file))
        assertEquals("data", file.readText())

        // getOkClient takes seconds: 5 gives a connect timeout of 5000 ms on the private okClient
        // field.
        NetworkUtil.getOkClient(5)
        val client = NetworkUtil::class.java.getDeclaredField("okClient").apply { isAccessible = true }.get(NetworkUtil)
        assertEquals(5000, (client as OkHttpClient).connectTimeoutMillis)
    }

    @Test
    fun failingRequestsGiveEmptyResults() {
        // Five 404 answers, one for each call below. Each call gives "", an empty array or false
        // instead of the error body.
        repeat(5) { server.enqueue(MockResponse().setResponseCode(404).setBody("missing")) }
        val file = folder.newFile()
        assertEquals("", NetworkUtil.httpRequest(url()))
        assertEquals(0, NetworkUtil.httpClientRequest(url(), GET, null, false, null).size)
        assertEquals("", NetworkUtil.httpClientRequestString(url(), GET, null, false, null))
        assertFalse(NetworkUtil.httpRequestFile(url(), file))
        assertFalse(network.httpRequestFile(url(), file))
    }

    @Test
    fun networkState() {
        val app = AppHost.app
        assertTrue(NetworkUtil.check(app) && network.check(app))
        assertTrue(NetworkUtil.getNetworkInfo(app)!!.isConnected && network.getNetworkInfo(app)!!.isConnected)
        // With no active network info, both checks report false and both lookups give null.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertFalse(NetworkUtil.check(app) || network.check(app))
        assertNull(NetworkUtil.getNetworkInfo(app) ?: network.getNetworkInfo(app))
    }
}
