/*
 * Wraps a SuspendableCache as read-only: a lookup miss falls back to the default list, and put,
 * invalidate and clear all throw IllegalStateException.
 */
package ai.jetbrains.code.features.repomap.cli.imports

import ai.grazie.utils.cache.SuspendableCache
import java.nio.file.Path

internal class FrozenSuspendableCache(
    private val cache: SuspendableCache<String, List<Path>>,
    private val `default`: List<Path> = emptyList()
) : SuspendableCache<String, List<Path>> {
    override suspend fun get(key: String): List<Path> {
        return cache.get(key) ?: `default`
    }

    override suspend fun put(key: String, value: List<Path>) {
        error("Cache is frozen")
    }

    override suspend fun invalidate(key: String) {
        error("Cache is frozen")
    }

    override suspend fun clear() {
        error("Cache is frozen")
    }

    /**
     * getOrPut never runs the loader or stores anything, so a miss just yields the default, such
     * as an empty list.
     */
    override suspend fun getOrPut(key: String, loader: suspend () -> List<Path>) = get(key)
}
