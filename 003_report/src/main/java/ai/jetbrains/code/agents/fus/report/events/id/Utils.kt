/*
 * Looks up a class's library version, first from its package's Implementation-Version, then from
 * the containing jar's manifest, returning null when both fail.
 */
package ai.jetbrains.code.agents.fus.report.events.id

import java.net.URL
import java.util.jar.Manifest

fun extractLibraryVersion(clazz: Class<*>): String? {
    try {
        val implVersion = clazz.getPackage()?.implementationVersion

        if (implVersion != null) {
            return implVersion
        }
    } catch (_: Exception) {
        // No-op
    }

    try {
        // Fall back to the manifest of the jar that contains the class
        fun URL.readManifest(): Manifest = openStream().use { Manifest(it) }
        val url = clazz.getResource("${clazz.simpleName}.class")?.toString() ?: return null
        // For jar:file:/lib.jar!/p/C.class this gives jar:file:/lib.jar!/META-INF/MANIFEST.MF; a
        // URL without '!' yields a path that fails to open, so the catch falls through to null.
        val manifestUrl = url.substringBeforeLast('!') + "!/META-INF/MANIFEST.MF"
        val manifest = URL(manifestUrl).readManifest()

        return manifest.mainAttributes?.getValue("Implementation-Version")
    } catch (_: Exception) {
        // No-op
    }

    return null
}
