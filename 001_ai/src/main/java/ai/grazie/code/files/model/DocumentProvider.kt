/*
 * Describes a source of documents looked up by path, with access to their text, an optional
 * editing interface, and serializable line-and-column positions and ranges used to cut fragments
 * from that text.
 */
package ai.grazie.code.files.model

import kotlinx.serialization.Serializable

public interface DocumentProvider<Path, Document> {
    /**
     * Retrieve document by the [path]
     */
    public suspend fun document(path: Path): Document?

    public suspend fun text(document: Document): CharSequence

    /**
     * Turns both range ends into offsets within the current text and returns the characters
     * between them, with the end offset excluded.
     */
    public suspend fun textFragment(document: Document, range: DocumentRange): String {
        val t = text(document)
        return t.subSequence(Documents.toOffset(range.start, t), Documents.toOffset(range.end, t)).toString()
    }

    /**
     * Edits for the document
     */
    public interface Edit<Path, Document> {
        /**
         * Replace the [range] fragment of [document] with [text]
         */
        public suspend fun setText(document: Document, text: String, range: DocumentRange? = null)
    }

    public @Serializable data class DocumentRange(val start: Position, val end: Position) {
        public val lines: Int = end.line - start.line + 1
        public val isMultiline: Boolean = lines > 1

        public fun substring(text: CharSequence): String =
            text.subSequence(Documents.toOffset(start, text), Documents.toOffset(end, text)).toString()
    }

    public @Serializable data class Position(val line: Int, val column: Int) : Comparable<Position> {
        /**
         * Orders by line first, then by column, so (2, 9) sorts before (3, 0).
         */
        override fun compareTo(other: Position): Int = compareValuesBy(this, other, { it.line }, { it.column })
    }
}
