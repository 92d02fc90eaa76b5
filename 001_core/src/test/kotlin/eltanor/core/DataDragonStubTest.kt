/*
 * Runs ChampionCatalog's default network path against a local HTTP server that serves files from
 * ../stubs/ddragon. The base URL is set through the eltanor.ddragon system property. A second
 * catalog pointed at a path with no files gets 404s and must load what the first one cached.
 */
package eltanor.core

import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.net.InetSocketAddress

class DataDragonStubTest {
    @TempDir
    lateinit var cache: File

    @Test
    fun `the catalog's online path runs against the stand-in, and a non-200 answer falls back`() {
        // The path is relative to the working directory the tests run in.
        val root = File("../stubs/ddragon")
        // Port 0 lets the system pick a free port, which is read back below.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val f = File(root, ex.requestURI.path)
            val body = if (f.isFile) f.readBytes() else null
            // A length of −1 tells HttpServer there is no body, which is used for the 404.
            ex.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            body?.let { ex.responseBody.write(it) }
            ex.close()
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        try {
            System.setProperty("eltanor.ddragon", base)
            val c = ChampionCatalog(cache)
            assertTrue(c.load().contains(Champion("Belveth", "Bel'Veth")))
            assertEquals("15.2.1" to "online", c.version to c.source)
            assertTrue(File(cache, "ddragon/15.2.1/champion_es_MX.json").isFile)
            // The returned bytes are unused; the download is checked through the cached file
            // below.
            c.iconBytes("Belveth")
            assertTrue(File(cache, "ddragon/15.2.1/icons/Belveth.png").isFile)

            // Every request under /missing finds no file and gets a 404, the non-200 answer the
            // catalog must survive.
            System.setProperty("eltanor.ddragon", "$base/missing")
            val offline = ChampionCatalog(cache)
            // The count is the size of the stub list, now read back from the cache.
            assertEquals(7, offline.load().size)
            assertEquals("15.2.1" to "caché", offline.version to offline.source)
        } finally {
            // Clearing the property here keeps it from leaking into other tests, even when an
            // assertion fails.
            System.clearProperty("eltanor.ddragon")
            server.stop(0)
        }
    }
}
