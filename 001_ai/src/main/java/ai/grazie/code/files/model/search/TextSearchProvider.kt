package ai.grazie.code.files.model.search

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * A hit of a text search: the file, the zero-based line and the first and last (inclusive) column.
 */
data class TextMatch<Path>(val path: Path, val line: Int, val start: Int, val endInclusive: Int)

/**
 * Searches file contents line by line.
 */
object TextSearchProvider {
    interface Plain<Path> {
        suspend fun searchIn(path: Path, query: String, recursive: Boolean = true): Flow<TextMatch<Path>>
        suspend fun searchEverywhere(query: String): Flow<TextMatch<Path>>
    }

    interface Regex<Path> {
        suspend fun searchIn(path: Path, regex: kotlin.text.Regex, recursive: Boolean = true): Flow<TextMatch<Path>>
        suspend fun searchEverywhere(regex: kotlin.text.Regex): Flow<TextMatch<Path>>
    }

    /** The files of the matches, each once. */
    fun <Path> Flow<TextMatch<Path>>.distinctPaths(): Flow<Path> = flow {
        // seen holds every path emitted for the whole collection, so it grows with the number of
        // distinct files; the first match of a file fixes its place in the output.
        val seen = HashSet<Path>()
        collect { if (seen.add(it.path)) emit(it.path) }
    }
}
