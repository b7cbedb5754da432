package ai.grazie.code.features.common.cli.completion.splitting

import ai.grazie.code.files.model.Documents
import ai.grazie.text.TextRange

fun onlyOneSymbolInTheFirstLine(text: String, cut: CutPoint): Boolean {
    val firstLineRange = firstLineSymbolsRange(text, cut)
    return firstLineRange.length == 1
}

fun onlyNonAlphanumericSymbolsInTheFirstLine(text: String, cut: CutPoint): Boolean {
    val firstLineRange = firstLineSymbolsRange(text, cut)
    return if (firstLineRange.isNotEmpty()) {
        // Requires at least one character; an empty first line never counts as symbols only.
        firstLineRange.substring(text).none { it.isLetterOrDigit() }
    } else {
        false
    }
}

// Part of the cut that lies before its first line break.
fun firstLineSymbolsRange(text: String, cut: CutPoint): TextRange {
    var index = cut.start
    while (index < cut.endExclusive) {
        if (Documents.isLineBreak(text[index])) {
            // Stops at the first break, so the result ends before it and may be empty if the cut
            // starts on one.
            return TextRange(cut.start, index)
        }
        index += 1
    }
    return TextRange(cut.start, cut.endExclusive)
}
