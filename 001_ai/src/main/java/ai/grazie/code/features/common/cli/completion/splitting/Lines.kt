package ai.grazie.code.features.common.cli.completion.splitting

import ai.grazie.code.features.common.trimEnd
import ai.grazie.code.features.common.trimStart
import ai.grazie.code.files.model.Documents
import java.util.TreeMap

// Maps the start of each non-blank, trimmed line to its exclusive end.
fun buildLineBounds(text: String): TreeMap<Int, Int> {
    return Documents.lineRanges(text, from = 0)
        .map { it.trimStart(text) }
        .map { it.trimEnd(text) }
        .filter { Documents.isNotBlank(it, text) }
        .associate { it.start to it.endExclusive }
        .let { TreeMap(it) }
}

fun Int.isInsideLine(bounds: TreeMap<Int, Int>): Boolean {
    val offset = this
    // lowerEntry is strictly below offset, so an offset exactly at a line start counts as outside
    // that line.
    val entry = bounds.lowerEntry(offset)
    // End is exclusive: with a line at 4 to 9, offset 9 is outside and offset 5 is inside.
    return entry != null && offset < entry.value
}

fun advanceThroughLineBreaksIfEnabled(offset: Int, text: String, fastForwardNewlines: Boolean): Int {
    return if (fastForwardNewlines) advanceThroughLineBreaks(offset, text) else offset
}

private fun advanceThroughLineBreaks(offset: Int, text: String): Int {
    var current = offset
    while (current < text.length && Documents.isLineBreak(text[current])) current += 1
    return current
}

fun advanceBackThroughLineBreaks(offset: Int, text: String): Int {
    var current = offset
    // Checks the character before current, so the result is the first break of a run ending at
    // offset, never below 0.
    while (current > 0 && Documents.isLineBreak(text[current - 1])) current -= 1
    return current
}

fun onTheSameLine(offset1: Int, offset2: Int, text: String): Boolean {
    val startOffset = minOf(offset1, offset2)
    val endOffset = maxOf(offset1, offset2)
    var index = startOffset
    while (index < endOffset) {
        // Only '\n' separates lines here, not every break that Documents.isLineBreak accepts; the
        // character at the larger offset is not examined.
        if (text[index] == '\n') return false
        index += 1
    }
    return true
}

// Some splitters call these helpers on the text or offset they work on.
@JvmName("lineBoundsOf")
fun String.buildLineBounds(): TreeMap<Int, Int> = buildLineBounds(this)

@JvmName("advancedThroughLineBreaksIfEnabled")
fun Int.advanceThroughLineBreaksIfEnabled(text: String, fastForwardNewlines: Boolean): Int = advanceThroughLineBreaksIfEnabled(this, text, fastForwardNewlines)

@JvmName("advancedBackThroughLineBreaks")
fun Int.advanceBackThroughLineBreaks(text: String): Int = advanceBackThroughLineBreaks(this, text)
