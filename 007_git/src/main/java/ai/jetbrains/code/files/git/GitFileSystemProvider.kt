/*
 * Presents the HEAD commit of a local git repository as a read-only file system, by passing git
 * arguments and the repository root to the imported git and gitToBytes helpers. A GitPath is a
 * list of components relative to the repository root, and the single component "." stands for the
 * root itself. Most queries go through lsTreeOnPath, which runs "ls-tree HEAD" and parses each
 * output line into type, object id and path. lsTreeOnObject narrows that to one entry, and
 * requireFile or requireDir checks its type before cat-file reads content or size. Content type is
 * judged by decoding the first 1024 bytes as UTF-8.
 */
package ai.jetbrains.code.files.git

import ai.grazie.code.vcs.jvm.git
import ai.grazie.code.vcs.jvm.gitToBytes
import ai.koog.rag.base.files.FileMetadata
import ai.koog.rag.base.files.FileSystemProvider
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.nio.file.Path
import java.nio.file.Paths
import kotlinx.io.Source
import kotlinx.io.asSource
import kotlinx.io.buffered

/**
 * Provides [FileSystemProvider] implementations backed by a local git repository.
 */
object GitFileSystemProvider {
    /**
     * Represents a virtual path within a git repository. The path is composed of a list of path components.
     *
     * @property components The list of path components forming this path.
     */
    data class GitPath(val components: List<String>) {
        /**
         * GitPath("src", "main") equals GitPath(listOf("src", "main")), since equality is by the
         * component list.
         */
        constructor(vararg components: String) : this(components.toList())

        /**
         * An empty string passes these checks, because it contains neither separator, so a
         * component may be empty.
         */
        init {
            require(components.isNotEmpty()) {
                "Path components must not be empty"
            }
            components.forEach { component ->
                require(!component.contains(COMPONENTS_SEPARATOR_STRING) && !component.contains('\\')) {
                    "Path components must not contain slashes or backslashes: $components"
                }
            }
        }

        companion object {
            /**
             * Represents the root path within a git repository.
             */
            val ROOT: GitPath = GitPath(".")

            /**
             * The character used to separate path components in a git path.
             */
            const val COMPONENTS_SEPARATOR_CHAR: Char = '/'

            /**
             * The string representation of the path components separator used in a git path.
             */
            const val COMPONENTS_SEPARATOR_STRING: String = "/"
        }
    }


    /**
     * A read-only [FileSystemProvider] implementation backed by a local git repository.
     *
     * @property root The root directory of the git repository.
     */
    class ReadOnly(private val root: Path) : FileSystemProvider.ReadOnly<GitPath> {

        /**
         * The root always exists; any other path exists only when ls-tree reports exactly one
         * entry for it.
         */
        override suspend fun exists(path: GitPath): Boolean {
            return when (path) {
                GitPath.ROOT -> true
                else -> lsTreeOnObject(path) != null
            }
        }

        override fun extension(path: GitPath): String {
            val name = name(path)
            return name.substringAfterLast('.', "")
        }

        override fun fromAbsolutePathString(path: String): GitPath {
            // The trailing "/" keeps a sibling such as "/repo2/x" from passing as inside "/repo".
            // For root /repo and input "/repo/src/a.kt/", normalizedPath is "/repo/src/a.kt" and
            // the result is GitPath("src", "a.kt").
            val rootAbsPath = "${root.toAbsolutePath().toString().replace('\\', '/').trimEnd('/')}/"
            val normalizedPath = path.replace('\\', '/').trimEnd('/')
            // The root directory itself, with or without a trailing separator, maps to ROOT rather
            // than to a component list.
            if (rootAbsPath.trimEnd('/') == normalizedPath) return GitPath.ROOT

            require(normalizedPath.startsWith(rootAbsPath)) {
                "Path $normalizedPath must be inside the root $rootAbsPath"
            }

            val relative = normalizedPath.substringAfter(rootAbsPath)

            return GitPath(relative.split('/'))
        }

        override suspend fun getFileContentType(path: GitPath): FileMetadata.FileContentType {
            // inputStream reads the whole blob into memory, but only its head is examined.
            val isText = isFileHeadTextBased(inputStream(path))
            return if (isText) FileMetadata.FileContentType.Text else FileMetadata.FileContentType.Binary
        }

        override suspend fun inputStream(path: GitPath): Source {
            return readBytes(path).inputStream().asSource().buffered()
        }

        /**
         * Joining onto ROOT drops the "." component, so joinPath(ROOT, "src") gives [src] rather
         * than [., src]. Calling it on ROOT with no parts fails the non-empty check in GitPath.
         */
        override fun joinPath(base: GitPath, vararg parts: String): GitPath {
            return when (base) {
                GitPath.ROOT -> {
                    GitPath(components = parts.toList())
                }
                else -> {
                    GitPath(components = base.components + parts)
                }
            }
        }

        override suspend fun list(directory: GitPath): List<GitPath> {
            // "." lists the top-level entries. A directory is passed with a trailing "/" (e.g.
            // "src/main/") so that ls-tree lists its contents rather than the directory entry
            // itself.
            val path = when(directory) {
                GitPath.ROOT -> GitPath.ROOT.components.single()
                else -> {
                    requireDir(directory)
                    directory.components.joinToString(GitPath.COMPONENTS_SEPARATOR_STRING, postfix = GitPath.COMPONENTS_SEPARATOR_STRING)
                }
            }

            // Each entry path is split on "/" and rebuilt from ROOT, so the results are full
            // component lists and not names relative to the directory.
            return lsTreeOnPath(path)
                .map { entry ->
                    val pathParts = entry.path.split('/')
                    joinPath(GitPath.ROOT, *pathParts.toTypedArray())
                }
        }

        override suspend fun metadata(path: GitPath): FileMetadata? {
            if (path == GitPath.ROOT) {
                return FileMetadata(type = FileMetadata.FileType.Directory, hidden = false)
            }

            // Entry types other than tree and blob, such as a commit entry for a submodule, give
            // null, as does a missing path.
            val entry = lsTreeOnObject(path) ?: return null
            return when(entry.type) {
                "tree" -> FileMetadata(type = FileMetadata.FileType.Directory, hidden = false)
                "blob" -> FileMetadata(type = FileMetadata.FileType.File, hidden = false)
                else -> null
            }
        }

        override fun name(path: GitPath): String {
            return path.components.last()
        }

        /**
         * [src, a.kt] gives [src], [src] gives ROOT, and ROOT has no parent.
         */
        override fun parent(path: GitPath): GitPath? {
            val components = path.components
            return when {
                path == GitPath.ROOT -> null
                components.size == 1 -> GitPath.ROOT
                else -> GitPath(components = components.dropLast(1))
            }
        }

        override suspend fun readBytes(path: GitPath): ByteArray {
            // Fails with IllegalArgumentException when the path is the root, is missing, or is not
            // a blob.
            val objectId = requireFile(path)
            return gitToBytes(arrayOf("cat-file", "blob", objectId), root)
        }

        /**
         * Works on the absolute path strings, e.g. root /repo/src and path /repo/src/a.kt give
         * "a.kt". Any exception from Paths becomes null.
         */
        override fun relativize(root: GitPath, path: GitPath): String? {
            return runCatching {
                Paths.get(toAbsolutePathString(root)).relativize(Paths.get(toAbsolutePathString(path))).toString()
            }.getOrNull()
        }

        override suspend fun size(path: GitPath): Long {
            val objectId = requireFile(path)
            // "cat-file -s" prints the size followed by a line break, which trim removes before
            // parsing.
            return git(arrayOf("cat-file", "-s", objectId), root).trim().toLong()
        }

        override fun toAbsolutePathString(path: GitPath): String {
            val rootAbsPath = root.toAbsolutePath().toString().replace('\\', '/').trimEnd('/')
            // ROOT maps to the repository directory itself. [src, a.kt] maps to "<root>/src/a.kt"
            // with forward slashes on every platform.
            return if (path == GitPath.ROOT) rootAbsPath else "$rootAbsPath${path.components.joinToString(separator = "/", prefix = "/")}"
        }

        private suspend fun lsTreeOnObject(path: GitPath): GitLsTreeOutput? {
            require(path != GitPath.ROOT) {
                "Cannot call ls-tree for the root path as an object"
            }

            val pathString = path.components.joinToString("/")
            // An empty result (missing path) and a result with more than one line both give null.
            return lsTreeOnPath(pathString).singleOrNull()
        }

        private suspend fun lsTreeOnPath(path: String): List<GitLsTreeOutput> {
            // Any failure of `ls-tree` is handled as if the path doesn't exist in git
            val output = runCatching {
                git(arrayOf("ls-tree", "HEAD", path), root)
            }.getOrDefault("")

            // Each ls-tree line is "<mode> <type> <object>\t<path>". With limit 4, the path keeps
            // any spaces it contains: "100644 blob abc\tsrc/a b.kt" gives type "blob", objectId
            // "abc" and path "src/a b.kt".
            return output
                .lineSequence()
                .filter { it.isNotBlank() }
                .map { line ->
                    val components = line.split('\t', ' ', limit = 4)
                    GitLsTreeOutput(
                        type = components[1],
                        objectId = components[2],
                        path = components[3],
                    )
                }
                .toList()
        }

        /**
         * Returns the blob's object id, for use by cat-file in readBytes and size.
         */
        private suspend fun requireFile(path: GitPath): String {
            require(path != GitPath.ROOT) {
                "Path must be a regular file: ${toAbsolutePathString(path)}"
            }

            val entry = lsTreeOnObject(path)
            requireNotNull(entry) {
                "Path must exist: ${toAbsolutePathString(path)}"
            }

            val isFile = entry.type == "blob"
            require(isFile) {
                "Path must be a regular file: ${toAbsolutePathString(path)}"
            }

            return entry.objectId
        }

        /**
         * The same checks as requireFile, except the entry must be a tree. list relies on it to
         * reject files and missing paths before building a trailing-slash path.
         */
        private suspend fun requireDir(path: GitPath): String {
            require(path != GitPath.ROOT) {
                "Path must be a directory inside the repository: ${toAbsolutePathString(path)}"
            }

            val entry = lsTreeOnObject(path)
            requireNotNull(entry) {
                "Path must exist: ${toAbsolutePathString(path)}"
            }

            val isFile = entry.type == "tree"
            require(isFile) {
                "Path must be a directory: ${toAbsolutePathString(path)}"
            }

            return entry.objectId
        }

        private data class GitLsTreeOutput(val type: String, val objectId: String, val path: String)

        private fun isFileHeadTextBased(
            inputStream: Source,
            headMaxSize: Int = 1024,
            charsetsToTry: List<Charset> = listOf(Charsets.UTF_8),
        ): Boolean {
            return runCatching {
                val bytes = inputStream.use {
                    val buffer = ByteArray(headMaxSize)
                    // At most headMaxSize bytes are read, so a large file costs no more to check
                    // than its first kilobyte.
                    val bytesRead = inputStream.readAtMostTo(buffer, startIndex = 0, endIndex = headMaxSize)
                    // copyOf trims the buffer to the bytes actually read, so the limit reflects
                    // the real head length.
                    ByteBuffer.wrap(buffer.copyOf(bytesRead))
                }
                // newDecoder reports malformed input rather than replacing it, so any invalid
                // sequence in the head makes that charset fail. A full head may end inside a
                // character, so an incomplete trailing sequence is then allowed. Any exception here
                // yields Binary.
                charsetsToTry.any { charset ->
                    runCatching {
                        // A fresh decoder per charset keeps one failed attempt from leaving state
                        // for the next.
                        val decoder = charset.newDecoder()
                        // The output buffer is sized from maxCharsPerByte, plus one, so a full
                        // buffer cannot be mistaken for a decoding error.
                        val out = CharBuffer.allocate((bytes.limit() * decoder.maxCharsPerByte()).toInt() + 1)
                        // duplicate gives each charset its own position over the same bytes, so an
                        // earlier attempt does not consume input for a later one.
                        !decoder.decode(bytes.duplicate(), out, bytes.limit() < headMaxSize).isError
                    }.getOrDefault(false)
                }
            }.getOrDefault(false)
        }
    }
}
