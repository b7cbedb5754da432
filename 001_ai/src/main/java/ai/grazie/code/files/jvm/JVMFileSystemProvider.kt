/*
 * Implements the read-write file-system interface over java.nio paths in one abstract Base. The
 * four nested objects are instances of Base with identical behavior, one under each capability
 * name. Metadata tells text from binary by reading the first bytes of a file. Listing is sorted by
 * name, relativization joins with "/", and writing creates missing parent directories first.
 */
package ai.grazie.code.files.jvm

import ai.grazie.code.files.model.FileMetadata
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.isHeadUTF8Text
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.createDirectories
import kotlin.io.path.exists
import kotlin.io.path.extension
import kotlin.io.path.fileSize
import kotlin.io.path.isDirectory
import kotlin.io.path.isRegularFile
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.readBytes
import kotlin.io.path.writeBytes

/**
 * The local file system through [java.nio.file.Path].
 */
object JVMFileSystemProvider {
    /**
     * The internal constructor limits subclasses to this module; each object below inherits every
     * method unchanged.
     */
    abstract class Base internal constructor() : FileSystemProvider.ReadWrite<Path> {
        override fun toAbsolutePathString(path: Path): String = path.toAbsolutePath().normalize().toString()
        override fun fromAbsoluteString(path: String): Path = Paths.get(path)
        /**
         * Resolving can throw for a string that is not a valid path, and that case gives null.
         */
        override fun fromRelativeString(base: Path, path: String): Path? =
            runCatching { base.resolve(path).normalize() }.getOrNull()

        override suspend fun metadata(path: Path): FileMetadata? {
            if (!path.exists()) return null
            // An error while checking the hidden flag counts as not hidden, so metadata still
            // returns.
            val hidden = runCatching { Files.isHidden(path) }.getOrDefault(false)
            return when {
                path.isDirectory() -> FileMetadata(FileMetadata.FileType.Directory, hidden, FileMetadata.FileContent.Inapplicable)
                else -> {
                    // One byte past the 1024 that are checked, so a character cut there is seen as cut.
                    val head = Files.newInputStream(path).use { it.readNBytes(1025) }
                    val content = if (head.isHeadUTF8Text(head)) FileMetadata.FileContent.Text else FileMetadata.FileContent.Binary
                    FileMetadata(FileMetadata.FileType.File, hidden, content)
                }
            }
        }

        /**
         * Entries are sorted by file name only, so the order does not depend on what the directory
         * stream returns.
         */
        override suspend fun list(directory: Path): List<Path> =
            if (directory.isDirectory()) directory.listDirectoryEntries().sortedBy { it.fileName.toString() } else emptyList()

        override suspend fun exists(path: Path): Boolean = path.exists()
        override fun parent(path: Path): Path? = path.parent
        /**
         * A root such as "/" has no file name, so the whole path string is used.
         */
        override fun name(path: Path): String = path.fileName?.toString() ?: path.toString()
        override fun extension(path: Path): String = path.extension

        override fun relativize(root: Path, path: Path): String? {
            val absoluteRoot = root.toAbsolutePath().normalize()
            val absolutePath = path.toAbsolutePath().normalize()
            // Path.startsWith compares whole name elements, so root /a/b contains /a/b/c.kt,
            // giving "c.kt", but not /a/bc.
            if (!absolutePath.startsWith(absoluteRoot)) return null
            return absoluteRoot.relativize(absolutePath).joinToString("/")
        }

        override suspend fun read(path: Path): ByteArray {
            // Throws IllegalArgumentException for a directory or a missing path before any read.
            require(path.isRegularFile()) { "$path is not a file" }
            return path.readBytes()
        }

        override suspend fun size(path: Path): Long = path.fileSize()

        override suspend fun write(path: Path, content: ByteArray) {
            // Without this step, writing to a path in a missing directory would throw.
            path.parent?.createDirectories()
            path.writeBytes(content)
        }
    }

    /**
     * Each object inherits Base unchanged, so all four behave the same and each satisfies every
     * FileSystemProvider interface.
     */
    object Select : Base()
    object Read : Base()
    object ReadOnly : Base()
    object ReadWrite : Base()
}
