package ai.grazie.utils.mpp

import java.io.InputStream

/**
 * Loads bundled data files by path.
 */
interface DataLoader {
    /** A "/"-separated path of a data file below the loader's root. */
    data class Path(val segments: List<String>) {
        constructor(vararg segments: String) : this(segments.toList())

        /**
         * Example: Path("a", "b.txt") gives "/a/b.txt". With no segments the result is "/".
         */
        fun toAbsolutePath(): String = segments.joinToString("/", prefix = "/")
    }

    suspend fun bytes(path: Path): ByteArray
    suspend fun text(path: Path): String
}

/** A data loader that reads from streams opened below one root. */
interface RootStreamDataLoader : DataLoader {
    fun stream(path: DataLoader.Path): InputStream
}
