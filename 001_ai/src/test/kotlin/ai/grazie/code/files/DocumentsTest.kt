/*
 * Checks the `Documents` conversions between character offsets and line/column positions,
 * including CRLF line breaks and clamping of out-of-range positions. It also checks line ranges
 * with and without leading whitespace, line start and end lookups, and language lookup by
 * extension and by a path without one.
 */
package ai.grazie.code.files

import ai.grazie.code.files.model.DocumentProvider.Position
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import kotlin.io.path.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class DocumentsTest {
    @Test
    fun `offsets and positions convert both ways at line ends and across CRLF`() {
        // Offsets: `a`0 `b`1 `\r`2 `\n`3 `c`4 `d`5 `\n`6 `e`7 `f`8, length 9.
        val text = "ab\r\ncd\nef"
        assertEquals(Position(0, 2), Documents.toPosition(2, text))
        assertEquals(Position(1, 0), Documents.toPosition(4, text))
        assertEquals(Position(2, 2), Documents.toPosition(text.length, text))
        // The round trip holds at line starts, at line ends (2 and 6) and at the text end (9).
        for (offset in listOf(0, 2, 4, 6, 7, 9)) assertEquals(offset, Documents.toOffset(Documents.toPosition(offset, text), text))
        // a column past the line end stops at the line end, a line past the end at the text end
        assertEquals(6, Documents.toOffset(Position(1, 10), text))
        assertEquals(text.length, Documents.toOffset(Position(7, 0), text))
    }

    @Test
    fun `line ranges and line bounds`() {
        // Offsets: `a`0 `\n`1, two spaces 2–3, `b`4 `\n`5 `\n`6 `c`7.
        val text = "a\n  b\n\nc"
        assertEquals(listOf("a", "  b", "", "c"), Documents.lineRanges(text).map { it.substring(text) }.toList())
        assertEquals(listOf("a", "b", "", "c"), Documents.lineRanges(text, skipLeftWhitespaces = true).map { it.substring(text) }.toList())
        // Offset 4 (`b`) belongs to the line starting at 2, indentation included.
        assertEquals(2, Documents.getCurrentLineBeginning(text, 4))
        assertEquals(5, Documents.getCurrentLineEndExclusive(text, 3, fastForwardNewlines = false))
        // From offset 3 the line ends at the newline at 5. Fast-forwarding also skips the newlines
        // at 5 and 6, giving 7.
        assertEquals(7, Documents.getCurrentLineEndExclusive(text, 3, fastForwardNewlines = true))
    }

    @Test
    fun `languages are found by extension`() {
        assertEquals(Language.Kotlin, Language.findByExtension("kt"))
        // Extension lookup ignores case, since `KTS` finds the script variant.
        assertEquals(Language.kotlinScript, Language.findByExtension("KTS"))
        assertNull(Language.findByExtension("unknown-ext"))
        // A path with no extension maps to `Unknown` rather than null.
        assertEquals(Language.Unknown, LanguageProvider.languageOf(Path("README")))
        assertTrue(Language.TypeScript in LanguageSet.Completion.Jet.JavaScript)
        assertFalse(Language.Java in LanguageSet.None)
    }
}
