/*
 * Provides network helpers: connectivity checks through ConnectivityManager, downloads that read a
 * whole URL into memory and then into a File, and text or byte HTTP requests made over
 * HttpURLConnection or the deprecated Apache HttpClient. The request methods share a CookieString
 * holder that carries cookies in both directions. httpRequest sends its content as the Cookie
 * header, and all three request methods overwrite it with the cookies they gather. Most request
 * methods catch their own exceptions, print the stack trace and return an empty result or false,
 * so callers can't tell a failure from an empty body. The download methods and
 * httpRequestFile(url) let exceptions propagate. The only state kept is okClient, which
 * getOkClient sets.
 */
package com.soldavex.app.myidchannel2.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log
import com.soldavex.app.myidchannel2.tag
import java.io.File
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpCookie
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.apache.http.HttpResponse
import org.apache.http.HttpStatus
import org.apache.http.NameValuePair
import org.apache.http.client.HttpClient
import org.apache.http.client.entity.UrlEncodedFormEntity
import org.apache.http.client.methods.HttpGet
import org.apache.http.client.methods.HttpPost
import org.apache.http.client.params.HttpClientParams
import org.apache.http.impl.client.AbstractHttpClient
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.message.BasicNameValuePair
import org.apache.http.util.EntityUtils

object NetworkUtil {

    /**
     * Set only by getOkClient; each call replaces the earlier client.
     */
    private var okClient: OkHttpClient? = null

    /**
     * Gives true only when an active network exists and is connected or still connecting. It gives
     * false with no active network, so a connection that is still being set up already counts as
     * online.
     */
    fun check(context: Context): Boolean {
        val connectivityManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo
                .isConnectedOrConnecting
    }

    fun getNetworkInfo(context: Context): NetworkInfo? {
        val connMgr = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns null when no network is active.
        return connMgr.activeNetworkInfo
    }

    fun downloadFile(url: String, file: File) {
        val urldata = URL(url)
        val urlConnection = urldata.openConnection()//url bağlantısı
        urlConnection.connectTimeout = 3000//connection time out time urla bağlanmak için harcanacak süre
        urlConnection.connect()//urlye bağlan
        val inputStream = urlConnection.getInputStream()//urlden gelen veri akışını başlat
        val objetByte = inputStream.readBytes()//url den çekilen byti dizine kaydet
        inputStream.close()
        file.writeBytes(URL(url).readBytes())
    }

    /**
     * Only the connect timeout, in milliseconds, is set. The read timeout stays at
     * HttpURLConnection's default of 0, which never expires, so a stalled server blocks this call.
     * The whole body is held in memory before it is written, and any existing file content is
     * replaced.
     */
    fun downloadFile(url: String, file: File, connectTimeout: Int) {
        val urldata = URL(url)
        val urlConnection = urldata.openConnection() as HttpURLConnection
        urlConnection.connectTimeout = connectTimeout//connection time out time urla bağlanmak için harcanacak süre
        val inputStream = urlConnection
                .inputStream//urlden gelen veri akışını başlat

        file.writeBytes(inputStream.readBytes())

        urlConnection.inputStream.close()
        urlConnection.disconnect()
    }


    fun httpRequestFile(url: String): ByteArray {
        var url = url
        if (!url
                        .trim { it <= ' ' }
                        .startsWith("http://") && !url.trim { it <= ' ' }
                        .startsWith("https://")
        ) {
            url = "http://$url"

        }
        return URL(url).readBytes()
    }

    /**
     * Gives true once the bytes are written. Any exception, such as a network error or a missing
     * parent directory, is printed and gives false, and the file may then be left created but
     * empty.
     */
    fun httpRequestFile(url: String, file: File): Boolean {
        try {
            if (!file.exists()) file.createNewFile()
            file.writeBytes(httpRequestFile(url))
            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return false
    }

    @Deprecated("")
    fun httpClientRequest(
            urlStr: String,
            method: HttpRequestMethod,
            params: String?,
            openCookie: Boolean,
            cookieStr: CookieString?
    ): ByteArray {
        val httpClient: HttpClient
        var httpResponse: HttpResponse?
        var arrayOut = ByteArray(0)
        httpClient = DefaultHttpClient()
        try {
            if (openCookie) {
                HttpClientParams.setCookiePolicy(
                        httpClient.getParams(),
                        "compatibility"
                )
            }

            if (method == HttpRequestMethod.GET) {
                val httpGet = HttpGet(urlStr)
                httpResponse = httpClient.execute(httpGet)
            } else {
                val httpPost = HttpPost(urlStr)
                // The params are parsed as "k=v&k2=v2". For example, "a=1&b=&=x&c" yields the
                // pairs (a,"1") and (b,""). "=x" is skipped because its '=' is at index 0, and "c"
                // is skipped because it has no '='. The entity then form-encodes the pairs as
                // UTF-8.
                if (params != null && "" != params) {
                    // Add your data
                    val nameValuePairs = ArrayList<NameValuePair>()
                    for (st in params.split("&".toRegex())
                            .dropLastWhile { it.isEmpty() }.toTypedArray()) {
                        val ind = st.indexOf("=")
                        if (ind >= 1) {
                            val key = st.substring(0, ind)
                            val value = st.substring(ind + 1)
                            nameValuePairs.add(BasicNameValuePair(key, value))
                        }
                    }
                    httpPost.entity = UrlEncodedFormEntity(nameValuePairs, "UTF-8")
                }
                // Execute HTTP Post Request
                httpResponse = httpClient.execute(httpPost)
            }

            if (HttpStatus.SC_OK == httpResponse!!.statusLine.statusCode) {
                val responseEntity = httpResponse.entity

                arrayOut = if (responseEntity != null) {
                    EntityUtils.toByteArray(responseEntity)
                } else {
                    arrayOut
                }


                // Cookies are joined as "name=value; name2=value2". substring(2) removes the
                // leading "; " that the first append added. cookieStr must be non-null whenever
                // cookies come back. Otherwise the exception is caught here, but the body is
                // already in arrayOut and is still returned.
                val cookies = (httpClient as AbstractHttpClient).cookieStore.cookies
                if (!cookies.isEmpty()) {
                    val cookieBuilder = StringBuilder()
                    for (i in 0 until cookies.size) {
                        val cookie = cookies[i]
                        val cookiePair = String.format("%s=%s", cookie.name, cookie.value)
                        cookieBuilder.append("; " + cookiePair)
                    }

                    cookieStr!!.string = if (cookieBuilder.length > 0)
                        cookieBuilder.toString().substring(2)
                    else
                        ""
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            httpClient.connectionManager.shutdown()
        }
        return arrayOut
    }

    @Deprecated("")
    fun httpClientRequestString(
            urlStr: String,
            method: HttpRequestMethod,
            params: String?,
            openCookie: Boolean,
            cookieStr: CookieString?
    ): String {
        val httpClient: HttpClient
        var httpResponse: HttpResponse?
        var responseString = ""
        httpClient = DefaultHttpClient()
        try {
            if (openCookie) {
                HttpClientParams.setCookiePolicy(
                        httpClient.getParams(),
                        "compatibility"
                )
            }

            if (method == HttpRequestMethod.GET) {
                val httpGet = HttpGet(urlStr)
                httpResponse = httpClient.execute(httpGet)
            } else {
                val httpPost = HttpPost(urlStr)
                if (params != null && "" != params) {
                    // Add your data
                    val nameValuePairs = ArrayList<NameValuePair>()
                    for (st in params.split("&".toRegex())
                            .dropLastWhile { it.isEmpty() }.toTypedArray()) {
                        val ind = st.indexOf("=")
                        if (ind >= 1) {
                            val key = st.substring(0, ind)
                            val value = st.substring(ind + 1)
                            nameValuePairs.add(BasicNameValuePair(key, value))
                        }
                    }
                    httpPost.entity = UrlEncodedFormEntity(nameValuePairs, "UTF-8")
                }
                // Execute HTTP Post Request
                httpResponse = httpClient.execute(httpPost)
            }

            if (HttpStatus.SC_OK == httpResponse!!.statusLine.statusCode) {

                val responseEntity = httpResponse.entity
                if (responseEntity != null) {
                    responseString = EntityUtils.toString(responseEntity, "utf-8")
                } else {
                    responseString = ""
                }

                val cookies = (httpClient as AbstractHttpClient).cookieStore.cookies
                if (!cookies.isEmpty()) {
                    val cookieBuilder = StringBuilder()
                    for (i in 0 until cookies.size) {
                        val cookie = cookies[i]
                        val cookiePair = String.format("%s=%s", cookie.name, cookie.value)
                        cookieBuilder.append("; " + cookiePair)
                    }

                    cookieStr!!.string = if (cookieBuilder.length > 0)
                        cookieBuilder.toString().substring(2)
                    else
                        ""
                }

            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            return ""
        } finally {
            httpClient.connectionManager.shutdown()
        }
        return responseString
    }

    /**
     * The timeout is in seconds and applies only to connecting.
     */
    fun getOkClient(timeout: Long) {

        okClient = OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.SECONDS).build()
    }

    /**
     * Makes the same call as httpRequest(urlStr): a plain GET over HttpURLConnection without
     * cookies.
     */
    fun okHttpRequest(urlStr: String): String {
        return httpRequest(urlStr, HttpRequestMethod.GET, null, false, null)
    }

    fun httpRequest(urlStr: String): String {
        return httpRequest(urlStr, HttpRequestMethod.GET, null, false, null)
    }

    /**
     * When openCookie is set, cookieStr must be non-null, because it supplies the outgoing Cookie
     * header and receives the resulting cookies. Any failure, including an HTTP error status that
     * makes inputStream throw, is printed and gives "".
     */
    fun httpRequest(
            urlStr: String,
            method: HttpRequestMethod,
            params: String?,
            openCookie: Boolean,
            cookieStr: CookieString?
    ): String {
        val out = StringBuilder()
        var connection: HttpURLConnection? = null
        try {
            Log.d(tag, urlStr)
            val url = URL(urlStr)
            var cm: CookieManager? = null
            if (openCookie) {
                // set cookiemanager
                cm = CookieManager()
                cm.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
                // This replaces the process-wide default handler, so every later HttpURLConnection
                // in the app shares this cookie manager, not just this request. A connection takes
                // the default handler when it is opened, so this comes first.
                CookieHandler.setDefault(cm)

                // placeholder cookie, filtered out again when the cookies are read back
                val emptyCookie = HttpCookie("test", "")
                cm.cookieStore.add(URI.create(urlStr), emptyCookie)
            }
            connection = url.openConnection() as HttpURLConnection
            // The enum's names match the HTTP method tokens, so toString() gives a valid request
            // method.
            connection.requestMethod = method.toString()
            connection.doOutput = true
            connection.useCaches = false
            // Both timeouts are in milliseconds: 40 s to connect and 20 s between reads.
            connection.connectTimeout = 40000
            connection.readTimeout = 20000

            if (openCookie) {
                connection.setRequestProperty("Cookie", cookieStr!!.string)
            }

            if (method == HttpRequestMethod.POST) {
                connection.doOutput = true
                // The params are written raw as UTF-8 without form parsing. A null params value
                // sends an empty body.
                val os = connection.outputStream
                os.write(
                        if (params != null)
                            params.toByteArray(Charsets.UTF_8)
                        else
                            ByteArray(0)
                )

                os.flush()
                os.close()
            } else {
                // This must be switched back off for GET, because a HttpURLConnection with output
                // enabled sends the request as a POST.
                connection.doOutput = false
            }

            // Getting the stream sends the request and reads the response headers, so the cookie
            // manager already holds the response cookies before they are collected below.
            val inputStream = connection.inputStream
            if (openCookie) {
                var cookieBuilder = StringBuilder()
                // cm is always set when openCookie is true, so this check only gives the compiler
                // a non-null cm.
                if (cm == null) throw NullPointerException()
                val cookies =
                        cm.cookieStore.cookies
                val listCookie = ArrayList<HttpCookie>()
                for (c in cookies) {
                    // Only the placeholder is dropped: a cookie from a response has its domain and
                    // path set, so it never equals it.
                    if (c != HttpCookie("test", ""))
                        listCookie.add(c)
                }

                // Each cookie is written with HttpCookie.toString(), and the list is joined with
                // "; ". For example, two cookies give "a=1; b=2", with the first "; " cut off by
                // substring(2).
                for (c in listCookie) {
                    cookieBuilder.append("; " + c.toString())
                }

                cookieStr!!.string = if (cookieBuilder.length > 0)
                    cookieBuilder.toString().substring(2)
                else
                    ""
            }
            // The body is always decoded as UTF-8, whatever charset the server declares.
            val reader = inputStream.reader(Charset.forName("utf-8"))
            val buffer = CharArray(65500)
            var read: Int = reader.read(buffer, 0, buffer.size)
            // read returns -1 at the end of the stream. The loop appends at most 65500 chars per
            // pass until the stream ends.
            while (read > 0) {
                out.append(buffer, 0, read)
                read = reader.read(buffer, 0, buffer.size) //read again
            }
            inputStream.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
            return ""
        } finally {
            connection?.disconnect()
        }
        return out.toString()
    }

    /**
     * http request method.
     */
    enum class HttpRequestMethod {
        POST, GET
    }

    /**
     * A mutable holder used as an in-out parameter. A caller passes it in and reads string after
     * the call, where it holds the response cookies in "a=1; b=2" form. It is left unchanged when
     * no cookies come back from the Apache client methods.
     */
    class CookieString(var string: String)

}
