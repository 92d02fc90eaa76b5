package eltanor.core

/**
 * Acceso a los datos compartidos.
 */
fun interface AssetSource {
    /** Bytes del recurso en [path], o null si no existe. */
    fun read(path: String): ByteArray?
}
