/*
 * Serves asset bytes from classpath resources, or null when the path has no resource.
 */
package eltanor.desktop

import eltanor.core.AssetSource

object ClasspathAssets : AssetSource {
    override fun read(path: String): ByteArray? =
        ClasspathAssets::class.java.getResourceAsStream("/$path")?.use { it.readBytes() }
}
