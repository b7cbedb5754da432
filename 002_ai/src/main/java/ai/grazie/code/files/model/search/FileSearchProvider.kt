package ai.grazie.code.files.model.search

import ai.grazie.code.files.model.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow

/**
 * Generic over the path type so one search contract serves any file system model that can supply
 * paths of that type.
 */
interface FileSearchProvider<Path> {
    /**
     * Selects which kinds of entries a search may return; FilesAndDirectories admits both.
     */
    enum class Type {
        Files,
        Directories,
        FilesAndDirectories
    }

    /**
     * Searches files in the current file system by multiple substrings
     *
     * @param query Search query substrings
     * @param type Type of objects to search
     * @param limit Maximum number of results to return
     * @return Flow of matching Items
     */
    suspend fun searchFiles(
        query: List<String>,
        type: Type,
        limit: Int,
        filter: TraversalFilter<Path> = TraversalFilter.Any()
    ): Flow<Path>

    /**
     * Searches files in the current file system by a glob pattern
     *
     * @param pattern Glob pattern
     * @param type Type of objects to search
     * @param limit Maximum number of results to return
     * @param caseSensitive Whether the search should be case sensitive
     * @return Flow of matching Items
     */
    suspend fun searchByGlob(
        pattern: String,
        type: Type,
        limit: Int,
        caseSensitive: Boolean = true,
        filter: TraversalFilter<Path> = TraversalFilter.Any()
    ): Flow<Path>
}
