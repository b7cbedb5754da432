package ai.grazie.code.files.model

import ai.grazie.text.TextRange

/**
 * Text helpers over documents: positions and offsets, lines and the text of a path.
 * Lines break at "\n", "\r\n" or a lone "\r".
 */
object Documents {
    fun isLineBreak(char: Char): Boolean = char == '\n' || char == '\r'

    /** The zero-based line and column of [offset] in [text]. */
    fun toPosition(offset: Int, text: CharSequence): DocumentProvider.Position {
        // The text's length is allowed and gives the position after the last character.
        require(offset in 0..text.length) { "Offset $offset is outside the text of length ${text.length}" }
        var line = 0
        var lineStart = 0
        var i = 0
        while (i < offset) {
            val c = text[i]
            if (c == '\n' || c == '\r') {
                // "\r\n" is one break; an offset between its two characters stays on the line.
                if (c == '\r' && i + 1 < text.length && text[i + 1] == '\n') {
                    if (i + 1 == offset) break
                    i++
                }
                line++
                lineStart = i + 1
            }
            i++
        }
        return DocumentProvider.Position(line, offset - lineStart)
    }

    /**
     * The offset of [position] in [text]. A column past its line's end gives the line's end,
     * a line past the last one gives the text's end.
     */
    fun toOffset(position: DocumentProvider.Position, text: CharSequence): Int {
        var lineStart = 0
        repeat(position.line) {
            val end = lineEnd(text, lineStart)
            // A line past the last one returns the end of the text.
            if (end == text.length) return text.length
            // "\r\n" is skipped as one break, as in toPosition.
            lineStart = end + if (text[end] == '\r' && end + 1 < text.length && text[end + 1] == '\n') 2 else 1
        }
        return minOf(lineStart + position.column, lineEnd(text, lineStart))
    }

    suspend fun <Path, Document> charsByPath(documentProvider: DocumentProvider<Path, Document>, path: Path): CharSequence? =
        documentProvider.document(path)?.let { documentProvider.text(it) }

    suspend fun <Path, Document> textByPath(documentProvider: DocumentProvider<Path, Document>, path: Path): String? =
        charsByPath(documentProvider, path)?.toString()

    /** The offset where the line holding [offset] begins. */
    fun getCurrentLineBeginning(text: CharSequence, offset: Int): Int {
        var current = offset
        // Stops at offset 0 or just after any "\n" or "\r".
        while (current > 0 && !isLineBreak(text[current - 1])) current--
        return current
    }

    /**
     * The offset where the line holding [offset] ends, before its line break; with
     * [fastForwardNewlines], past the line breaks that follow it.
     */
    fun getCurrentLineEndExclusive(text: CharSequence, offset: Int, fastForwardNewlines: Boolean): Int {
        var current = lineEnd(text, offset)
        // Skips any number of breaks, blank lines included: in "a\n\n\nb" from 0 it gives 4.
        if (fastForwardNewlines) while (current < text.length && isLineBreak(text[current])) current++
        return current
    }

    /**
     * The ranges of the lines from the one holding [from] on (the first starts at [from]), without
     * their line breaks; with [skipLeftWhitespaces] each range starts after its leading spaces.
     */
    fun lineRanges(text: CharSequence, skipLeftWhitespaces: Boolean = false, from: Int = 0): Sequence<TextRange> = sequence {
        var start = from
        // With `<=`, a text ending in a break yields a last empty range, and an empty text yields
        // one empty range.
        while (start <= text.length) {
            val end = lineEnd(text, start)
            var rangeStart = start
            // A blank line's range shrinks to an empty range at its end.
            if (skipLeftWhitespaces) while (rangeStart < end && text[rangeStart].isWhitespace()) rangeStart++
            yield(TextRange(rangeStart, end))
            if (end == text.length) break
            // "\r\n" counts as one break, so no empty line is yielded between its two characters.
            start = end + if (text[end] == '\r' && end + 1 < text.length && text[end + 1] == '\n') 2 else 1
        }
    }

    fun isNotBlank(range: TextRange, text: CharSequence): Boolean =
        (range.start until range.endExclusive).any { !text[it].isWhitespace() }

    /**
     * Stops before the line break, or at the end of the text.
     */
    private fun lineEnd(text: CharSequence, offset: Int): Int {
        var current = offset
        while (current < text.length && !isLineBreak(text[current])) current++
        return current
    }
}

fun Int.toPosition(text: CharSequence): DocumentProvider.Position = Documents.toPosition(this, text)

suspend fun <Path, Document> DocumentProvider<Path, Document>.charsByPath(path: Path): CharSequence? = Documents.charsByPath(this, path)

suspend fun <Path, Document> DocumentProvider<Path, Document>.textByPath(path: Path): String? = Documents.textByPath(this, path)

fun CharSequence.getCurrentLineBeginning(offset: Int): Int = Documents.getCurrentLineBeginning(this, offset)

fun CharSequence.getCurrentLineEndExclusive(offset: Int, fastForwardNewlines: Boolean): Int =
    Documents.getCurrentLineEndExclusive(this, offset, fastForwardNewlines)

fun CharSequence.lineRanges(skipLeftWhitespaces: Boolean = false, from: Int = 0): Sequence<TextRange> =
    Documents.lineRanges(this, skipLeftWhitespaces, from)

fun TextRange.isNotBlank(text: CharSequence): Boolean = Documents.isNotBlank(this, text)

// Some callers pass the text as the first argument.
@JvmName("currentLineBeginning")
fun getCurrentLineBeginning(text: CharSequence, offset: Int): Int = Documents.getCurrentLineBeginning(text, offset)
