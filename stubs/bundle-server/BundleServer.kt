// Stand-in for the hot-update bundle server (RNHotUpdateServer): serves on loopback the files of a
// folder, stubs/bundle-server by default, so that <url>/android/version and <url>/android/patch.zip
// are answered as the app asks for them; a missing file gets 404.
package bundleserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class BundleServer(root: File = File("stubs/bundle-server")) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String get() = "http://${server.address.hostString}:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val file = File(root, exchange.requestURI.path)
            val body = if (file.isFile) file.readBytes() else null
            exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
