package ai.grazie.code.features.common

import ai.grazie.code.files.model.Documents

/** Whether the line holding [offset] has anything but whitespace. */
fun String.containingLineIsNotBlank(offset: Int): Boolean {
    val start = Documents.getCurrentLineBeginning(this, offset)
    val end = Documents.getCurrentLineEndExclusive(this, offset, fastForwardNewlines = false)
    // Only the line itself is scanned, its newline excluded. An empty line gives false.
    return (start until end).any { !this[it].isWhitespace() }
}
