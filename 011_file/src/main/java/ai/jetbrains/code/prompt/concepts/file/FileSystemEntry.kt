/*
 * Describes files and folders as a serializable sealed tree, with optional text content for files.
 * The companion factories query a read-only FileSystemProvider for metadata and size and store the
 * path as its absolute string. `of` maps metadata to a content-free File or an unlisted Folder.
 * `ofTextFile` reads the whole text, keeps a window of lines and records whether anything was cut.
 */
package ai.jetbrains.code.prompt.concepts.file

import ai.grazie.code.agents.core.tools.validateNotNull
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileMetadata
import ai.grazie.code.files.model.FileSize
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.text
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface FileSystemEntry {
    val path: String
    val hidden: Boolean

    @Serializable
    data class File(
        override val path: String,
        val content: Content = Content.None,
        override val hidden: Boolean,
        @SerialName("content_type") val contentType: FileMetadata.FileContent,
        val size: FileSize
    ) : FileSystemEntry {
        /**
         * Copies hidden and content type from the metadata and wraps the raw byte count in
         * FileSize, leaving content as None.
         */
        constructor(path: String, metadata: FileMetadata, size: Long) : this(
            path = path,
            content = Content.None,
            hidden = metadata.hidden,
            contentType = metadata.content,
            size = FileSize(size)
        )

        constructor(path: String, content: Content, metadata: FileMetadata, size: Long) : this(
            path = path,
            content = content,
            hidden = metadata.hidden,
            contentType = metadata.content,
            size = FileSize(size)
        )

        @Serializable
        sealed interface Content {
            @Serializable
            data object None : Content

            @Serializable
            data class Text(
                val text: String,
                val truncated: Boolean = false
            ) : Content

            // Holds selected pieces of a document, each with the range it came from, rather than
            // the whole text.
            @Serializable
            data class Excerpt(
                val excerpts: List<Snippet>
            ) : Content {
                @Serializable
                data class Snippet(
                    val text: String,
                    val range: DocumentProvider.DocumentRange
                )
            }
        }
    }

    /**
     * A null entries list means the folder's children were not listed; `of` always leaves it null.
     */
    @Serializable
    data class Folder(
        override val path: String,
        val entries: List<FileSystemEntry>? = null,
        override val hidden: Boolean
    ) : FileSystemEntry

    companion object {
        suspend fun <Path> of(path: Path, fs: FileSystemProvider.ReadOnly<Path>): FileSystemEntry? {
            // Missing metadata yields null rather than an exception.
            val metadata = fs.metadata(path) ?: return null

            return when (metadata.type) {
                FileMetadata.FileType.File -> fs.toAbsolutePathString(path).let { File(it, metadata, fs.size(path)) }
                FileMetadata.FileType.Directory -> Folder(
                    path = fs.toAbsolutePathString(path),
                    hidden = metadata.hidden
                )
            }
        }

        suspend fun <Path> ofTextFile(
            path: Path,
            fs: FileSystemProvider.ReadOnly<Path>,
            skipLines: Int = 0,
            topLines: Int? = null
        ): File {
            // The whole file is read before slicing, and size still reports the full file size.
            val content = fs.text(path)
            val lines = content.lines()

            // Unlike `of`, missing metadata is not turned into null but passed to validateNotNull.
            val fileMetadata = fs.metadata(path).validateNotNull(MetadataErrorMessage(fs, path))

            return File(
                path = fs.toAbsolutePathString(path),
                content = File.Content.Text(
                    text = lines.drop(skipLines).take(topLines ?: lines.size).joinToString("\n"),
                    truncated = skipLines > 0 || (topLines != null && lines.size > topLines)
                ),
                metadata = fileMetadata,
                size = fs.size(path)
            )
        }
    }
}
