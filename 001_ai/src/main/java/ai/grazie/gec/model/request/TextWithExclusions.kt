/*
 * Inserts one stub character at each exclusion offset, a quote for markup and X otherwise, and
 * maps ranges in the stubbed text back to original offsets.
 */
package ai.grazie.gec.model.request

import ai.grazie.text.TextRange

interface TextWithExclusions {
    val text: String
    val exclusions: Array<Exclusion>

    fun stubExclusions(): String? {
        if (exclusions.isEmpty()) {
            return null
        }
        val stubbed = StringBuilder(text)
        // Inserting from the highest offset down keeps each lower offset valid, because an insert
        // shifts only the characters after it.
        for (ex in exclusions.sortedByDescending { it.offset }) {
            stubbed.insert(ex.offset, if (ex.kind == Exclusion.Kind.Markup) '"' else 'X')
        }
        return stubbed.toString()
    }

    fun stubbedToOriginal(range: TextRange): TextRange =
            TextRange(toOriginal(range.start), toOriginal(range.endExclusive))

    // Shifts an offset in the stubbed text back by the number of stubs inserted before it
    private fun toOriginal(offsetInStubbed: Int): Int {
        var result = offsetInStubbed
        for (offset in exclusions.map { it.offset }.sorted()) {
            // For example, with exclusions at 2 and 5, stubbed offset 7 becomes 5.
            if (offset >= result) {
                break
            }
            result -= 1
        }
        return result
    }
}
