/*
 * Checks exclusions, which are the spots left out of a text. A SentenceWithExclusions stubs them
 * back into its text and maps stubbed ranges back to original ones. An exclusion can be cut down
 * to a range, and JSON writes its kind by name. ExclusionFilter then decides whether a problem on
 * the stubbed text stands for one on the paragraph.
 */
package ai.grazie.text

import ai.grazie.gec.model.doc.Paragraph
import ai.grazie.gec.model.problem.ExclusionFilter
import ai.grazie.gec.model.problem.Problem
import ai.grazie.gec.model.request.Exclusion
import ai.grazie.text.exclusions.SentenceWithExclusions
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class ExclusionsTest {
    @Test
    fun `exclusions are stubbed into the text, mapped back, restricted to a range and serialized by kind name`() {
        val markup = Exclusion(2, Exclusion.Kind.Markup)
        val unknown = Exclusion(4, Exclusion.Kind.Unknown)
        val sentence = SentenceWithExclusions("ab cd", listOf(markup, unknown))
        // Each exclusion inserts one stub character at its offset: the Markup one puts a quote
        // before the space at 2, and the Unknown one puts an X before the d at 4, so five
        // characters become seven.
        assertEquals("ab\" cXd", sentence.stubExclusions())
        // Stubbed 3..7 is " cXd". One stub lies before 3, so 3 becomes 2; two stubs lie before 7,
        // so 7 becomes 5, giving " cd".
        assertEquals(TextRange(2, 5), sentence.stubbedToOriginal(TextRange(3, 7)))
        assertNull(SentenceWithExclusions("ab").stubExclusions())
        // Offset 4 lies in 3..5 and is rebased to 4 - 3 = 1. For 0..3 the offset is outside, so
        // the result is null.
        assertEquals(Exclusion(1, Exclusion.Kind.Unknown), unknown.restrictToRange(3, 5))
        assertNull(unknown.restrictToRange(0, 3))
        val json = Json.encodeToString(sentence)
        assertEquals("""{"sentence":"ab cd","exclusions":[{"offset":2,"kind":"Markup"},{"offset":4,"kind":"Unknown"}]}""", json)
        assertEquals(sentence, Json.decodeFromString<SentenceWithExclusions>(json))
    }

    @Test
    fun `a problem is affected by exclusions when it touches an unknown one or no stubbed problem maps back onto it`() {
        fun problem(id: String, vararg ranges: TextRange) = Problem(Problem.Info(id), Problem.Highlighting(ranges.toList()))
        val markup = Paragraph("foo bar", arrayOf(Exclusion(3, Exclusion.Kind.Markup)))
        val bar = problem("typo", TextRange(4, 7))
        assertFalse(ExclusionFilter(Paragraph("foo bar"), emptyList()).isAffectedByExclusions(bar))
        // The markup stub shifts "bar" from 4..7 to 5..8. A problem with the same id there maps
        // back onto the checked one, so it is not affected.
        assertFalse(ExclusionFilter(markup, listOf(problem("typo", TextRange(5, 8)))).isAffectedByExclusions(bar))
        // The same range under another id does not count as the same problem.
        assertTrue(ExclusionFilter(markup, listOf(problem("style", TextRange(5, 8)))).isAffectedByExclusions(bar))
        val unknown = Paragraph("foo  bar", arrayOf(Exclusion(5, Exclusion.Kind.Unknown)))
        // With an Unknown exclusion in the paragraph, even a same-id problem at the very same
        // range counts as affected.
        assertTrue(ExclusionFilter(unknown, listOf(problem("typo", TextRange(0, 3)))).isAffectedByExclusions(problem("typo", TextRange(0, 3))))
    }
}
