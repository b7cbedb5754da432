// Stand-in support: a small HTTP server on 127.0.0.1 (JDK HttpServer) shared by the stand-in servers.
package stubs.servers

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.Executors

/** A server on 127.0.0.1:[port] (0 picks a free port) answering with [handler]. */
abstract class StubHttpServer(port: Int) : AutoCloseable {
    private val pool = Executors.newCachedThreadPool()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        executor = pool
        createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                respond(exchange, 500, """{"error":${jsonString(e.toString())}}""")
            } finally {
                exchange.close()
            }
        }
        start()
    }

    val port: Int get() = server.address.port
    val url: String get() = "http://127.0.0.1:$port"

    protected abstract fun handle(exchange: HttpExchange)

    protected fun respond(exchange: HttpExchange, status: Int, body: String, contentType: String = "application/json") {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    /** Answers a server-sent event stream, one `data:` line per frame. */
    protected fun respondEvents(exchange: HttpExchange, frames: List<String>) {
        exchange.responseHeaders.add("Content-Type", "text/event-stream")
        exchange.sendResponseHeaders(200, 0)
        exchange.responseBody.use { out ->
            for (frame in frames) {
                out.write("data: $frame\n\n".toByteArray())
                out.flush()
            }
        }
    }

    /** Stops the server and its threads, so a program that closed it can end. */
    override fun close() {
        server.stop(0)
        pool.shutdown()
    }

    companion object {
        fun jsonString(text: String): String = kotlinx.serialization.json.JsonPrimitive(text).toString()
    }
}
