package ai.grazie.code.files.model

/**
 * Access to a file system whose paths are of type [Path], split by what a caller may do.
 */
object FileSystemProvider {
    /** Turns paths into strings and back. */
    interface Serialization<Path> {
        fun toAbsolutePathString(path: Path): String
        fun fromAbsoluteString(path: String): Path

        /** [path] (with "/" separators) resolved against [base], or null where it can't be. */
        fun fromRelativeString(base: Path, path: String): Path?
    }

    /** Looks at paths without reading their content. */
    interface Select<Path> : Serialization<Path> {
        /** The metadata of [path], or null where it does not exist. */
        suspend fun metadata(path: Path): FileMetadata?

        /** The entries of [directory], sorted by name; empty for a file. */
        suspend fun list(directory: Path): List<Path>
        suspend fun exists(path: Path): Boolean
        fun parent(path: Path): Path?
        fun name(path: Path): String
        fun extension(path: Path): String

        /** [path] relative to [root] with "/" separators, or null where it is not inside [root]. */
        fun relativize(root: Path, path: Path): String?
    }

    /** Reads file content. */
    interface Read<Path> : Serialization<Path> {
        suspend fun read(path: Path): ByteArray

        /** The size of the file in bytes. */
        suspend fun size(path: Path): Long
    }

    /** Writes file content. */
    interface Write<Path> : Serialization<Path> {
        /** Writes [content] to [path], creating its missing parent directories. */
        suspend fun write(path: Path, content: ByteArray)
    }

    /**
     * Can look at paths and read them, but not write.
     */
    interface ReadOnly<Path> : Select<Path>, Read<Path>

    /**
     * Adds writing to everything ReadOnly can do.
     */
    interface ReadWrite<Path> : ReadOnly<Path>, Write<Path>
}
