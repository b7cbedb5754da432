/*
 * Helpers that shrink a text range by skipping whitespace at its start or end.
 */
package ai.grazie.code.features.common

import ai.grazie.text.TextRange

fun TextRange.trimStart(text: String): TextRange {
    var newStart = start
    // Leading whitespace is skipped only up to a newline, so "  \n x" keeps its line break.
    while (newStart < endExclusive && text[newStart] != '\n' && text[newStart].isWhitespace()) newStart++
    return TextRange(newStart, endExclusive)
}

fun TextRange.trimEnd(text: String): TextRange {
    var newEndInclusive = endInclusive
    // Unlike trimStart, this also drops trailing newlines; the end stays exclusive by adding one
    // back.
    while (newEndInclusive >= start && text[newEndInclusive].isWhitespace()) newEndInclusive--
    return TextRange(start, newEndInclusive + 1)
}
