package ai.grazie.text

import kotlinx.serialization.Serializable

/**
 * A range of a text, from [start] up to [endExclusive]; a range whose end is not after its start is empty.
 */
@Serializable
data class TextRange(val start: Int, val endExclusive: Int) {
    /**
     * For an empty range this is before start: 5 for the range 6 to 6.
     */
    val endInclusive: Int get() = endExclusive - 1
    /**
     * Negative where the end is before the start.
     */
    val length: Int get() = endExclusive - start
    val isEmpty: Boolean get() = start >= endExclusive
    fun isNotEmpty(): Boolean = !isEmpty

    operator fun contains(offset: Int): Boolean = offset in start until endExclusive
    operator fun contains(range: TextRange): Boolean = range.start >= start && range.endExclusive <= endExclusive

    fun substring(text: CharSequence): String = text.subSequence(start, endExclusive).toString()
}
