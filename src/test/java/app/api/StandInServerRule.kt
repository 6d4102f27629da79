package app.api

import org.junit.rules.ExternalResource
import server.standin.StandInServer

/** Starts the stand-in server (once per process) and points the app's servers at it. */
class StandInServerRule : ExternalResource() {
    lateinit var server: StandInServer

    override fun before() {
        server = StandInServer.start()
        server.requests.clear()
    }

    fun last(path: String): StandInServer.Received = server.requests.last { it.path.endsWith(path) }
}
