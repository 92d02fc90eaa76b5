/*
 * Fetches a URL as raw bytes through a single-method interface, so a caller can pass a fake in
 * place of the JDK default. The default rejects any status other than 200 and always disconnects.
 */
package eltanor.core

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Descarga por HTTP GET; lanza si la conexión falla o la respuesta no es 200. */
fun interface HttpGet {
    fun get(url: String): ByteArray

    companion object {
        /** GET real con el JDK, con tiempos límite de conexión y de lectura. */
        val default = HttpGet { url ->
            val c = URL(url).openConnection() as HttpURLConnection
            c.connectTimeout = 5_000
            c.readTimeout = 15_000
            // The finally block runs whether the read succeeds or throws, so a bad status or a
            // failed read still releases the connection.
            try {
                if (c.responseCode != 200) throw IOException("HTTP ${c.responseCode}: $url")
                c.inputStream.use { it.readBytes() }
            } finally {
                c.disconnect()
            }
        }
    }
}
