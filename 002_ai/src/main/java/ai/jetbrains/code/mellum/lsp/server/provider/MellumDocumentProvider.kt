/*
 * Serves document text to the language server from an in-memory map of opened documents, falling
 * back to a read-only file system for everything else. openDocument registers a buffer,
 * Edit.setText changes it in place (whole or by range), and closeDocument drops it so reads fall
 * back to disk.
 */
package ai.jetbrains.code.mellum.lsp.server.provider

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import java.net.URI
import org.jetbrains.annotations.VisibleForTesting

object MellumDocumentProvider : DocumentProvider<URI, URI> {
    private val fs = MellumFileSystemProvider.ReadOnly

    /**
     * Keyed by document URI; Edit.setText uses getValue, so editing a URI that was never opened
     * throws NoSuchElementException.
     */
    private val documentMap = mutableMapOf<URI, StringBuilder>()

    private fun doExistInOpened(document: URI): Boolean =
        documentMap.containsKey(document)

    /**
     * Opened buffers are checked first, so an unsaved document resolves even when no file exists
     * on disk.
     */
    override suspend fun document(path: URI): URI? = when {
        doExistInOpened(path) -> path
        fs.exists(path) -> path
        else -> null
    }

    // Line endings (CRLF and lone CR) are normalized to LF
    override suspend fun text(document: URI): CharSequence = when {
        doExistInOpened(document) ->
            documentMap[document].toString().replace("\\r\\n?".toRegex(), "\n")
        // A missing file reads as empty text rather than failing.
        !fs.exists(document) -> ""
        else -> String(fs.read(document)).replace("\\r\\n?".toRegex(), "\n")
    }

    fun openDocument(document: URI, text: String) {
        documentMap[document] = StringBuilder(text)
    }

    fun closeDocument(document: URI) {
        documentMap.remove(document)
    }

    object Edit : DocumentProvider.Edit<URI, URI> {
        override suspend fun setText(
            document: URI,
            text: String,
            range: DocumentProvider.DocumentRange?
        ) {
            val content = documentMap.getValue(document)

            if (range == null) {
                content.clear()
                content.append(text)
            } else {
                // Both range ends are converted against the current buffer before replacing, so
                // they refer to the text as it was before this edit.
                val startOffset = Documents.toOffset(range.start, content)
                val endOffset = Documents.toOffset(range.end, content)
                content.replace(startOffset, endOffset, text)
            }
        }
    }

    @VisibleForTesting
    fun clear() {
        documentMap.clear()
    }
}
