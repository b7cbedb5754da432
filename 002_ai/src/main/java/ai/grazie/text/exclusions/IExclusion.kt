package ai.grazie.text.exclusions

/** A place in a text that was left out of it (markup or unknown content), at [offset]. */
interface IExclusion {
    val offset: Int
    val isUnknown: Boolean

    /**
     * restrictToRange relies on this: offset 10 in range 5..20 becomes 5, and both ends count.
     */
    fun withOffset(offset: Int): IExclusion

    /** This exclusion within the range [start]..[end], its offset counted from [start]; null outside it. */
    fun restrictToRange(start: Int, end: Int): IExclusion? = if (offset in start..end) withOffset(offset - start) else null
}

