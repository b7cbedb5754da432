package ai.grazie.utils.mpp.money

import ai.grazie.utils.mpp.number.FixedPrecisionFloat
import kotlinx.serialization.Serializable

/**
 * An amount of one currency [T]; arithmetic keeps the currency.
 */
abstract class Money<T : Money<T>> : Comparable<T> {
    abstract val amount: FixedPrecisionFloat
    abstract val zero: T
    protected abstract fun instantiate(amount: FixedPrecisionFloat): T

    operator fun plus(other: T): T = instantiate(amount + other.amount)
    operator fun minus(other: T): T = instantiate(amount - other.amount)
    /**
     * Comparison goes by amount only. The type parameter keeps different currencies from being
     * mixed at compile time.
     */
    override fun compareTo(other: T): Int = amount.compareTo(other.amount)
}

/** The gateway's credit. */
@Serializable
data class Credit(override val amount: FixedPrecisionFloat) : Money<Credit>() {
    /**
     * The Double goes through BigDecimal.valueOf, so 0.1 stays 0.1.
     */
    constructor(value: Double) : this(FixedPrecisionFloat(value))

    override val zero: Credit get() = ZERO
    override fun instantiate(amount: FixedPrecisionFloat) = Credit(amount)
    /**
     * Example: an amount of 1.5 prints as "1.5 credit".
     */
    override fun toString(): String = "$amount credit"

    companion object {
        val ZERO = Credit(FixedPrecisionFloat.ZERO)
    }
}
