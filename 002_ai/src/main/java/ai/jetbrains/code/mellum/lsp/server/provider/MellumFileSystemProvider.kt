/*
 * Adapts the JVM local file system provider to URI paths. Every call turns its URI arguments into
 * Paths, delegates, and turns returned Paths back into URIs, while strings and metadata pass
 * through unchanged.
 */
package ai.jetbrains.code.mellum.lsp.server.provider

import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.model.FileMetadata
import ai.grazie.code.files.model.FileSystemProvider
import java.net.URI
import java.nio.file.Path
import java.nio.file.Paths

/** The local file system, its paths given as the `file:` URIs editors send. */
object MellumFileSystemProvider {
    object ReadOnly : FileSystemProvider.ReadOnly<URI> {
        private val fs = JVMFileSystemProvider.ReadOnly
        /**
         * Paths.get(URI) accepts only URIs of an installed file system provider, such as file:
         * URIs, and throws for other schemes.
         */
        private fun URI.path(): Path = Paths.get(this)

        override fun toAbsolutePathString(path: URI): String = fs.toAbsolutePathString(path.path())
        /**
         * A plain path string is read as a local path and turned into its file: URI.
         */
        override fun fromAbsoluteString(path: String): URI = Paths.get(path).toUri()
        /**
         * A null result from the JVM provider stays null instead of being converted.
         */
        override fun fromRelativeString(base: URI, path: String): URI? = fs.fromRelativeString(base.path(), path)?.toUri()
        override suspend fun metadata(path: URI): FileMetadata? = fs.metadata(path.path())
        override suspend fun list(directory: URI): List<URI> = fs.list(directory.path()).map { it.toUri() }
        override suspend fun exists(path: URI): Boolean = fs.exists(path.path())
        override fun parent(path: URI): URI? = fs.parent(path.path())?.toUri()
        override fun name(path: URI): String = fs.name(path.path())
        override fun extension(path: URI): String = fs.extension(path.path())
        override fun relativize(root: URI, path: URI): String? = fs.relativize(root.path(), path.path())
        override suspend fun read(path: URI): ByteArray = fs.read(path.path())
        override suspend fun size(path: URI): Long = fs.size(path.path())
    }
}
