/*
 * A JUnit rule used by the API and event tests. It gives each test the StandInServer with an empty
 * request log. It can also swap the app's servers for a second local HttpServer with one fixed
 * reply while a block runs.
 */
package app.api

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.rules.ExternalResource
import server.standin.StandInServer

/** Starts the stand-in server (once per process) and points the app's servers at it. */
class StandInServerRule : ExternalResource() {
    lateinit var server: StandInServer

    override fun before() {
        server = StandInServer.start()
        // Clearing the log on every test keeps last(path) from matching requests recorded by
        // earlier tests.
        server.requests.clear()
    }

    /**
     * Matches on the end of the path, and throws NoSuchElementException when no recorded request
     * matches.
     */
    fun last(path: String): StandInServer.Received = server.requests.last { it.path.endsWith(path) }

    /** Runs [block] with the app's servers pointed at one that answers every request with [body], then at the stand-in again. */
    fun answeringEvery(body: String, block: () -> Unit) {
        // Port 0 lets the system pick a free port, which is read back from other.address.port.
        val other = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        other.createContext("/") { exchange ->
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        other.start()
        System.setProperty("app.server", "http://127.0.0.1:" + other.address.port)
        try {
            block()
        } finally {
            System.setProperty("app.server", server.address())
            other.stop(0)
        }
    }
}
