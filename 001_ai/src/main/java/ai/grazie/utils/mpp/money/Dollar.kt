/*
 * Wraps a FixedPrecisionFloat as a serializable dollar amount; the string and number constructors
 * all convert their input to FixedPrecisionFloat first.
 */
package ai.grazie.utils.mpp.money

import ai.grazie.utils.mpp.number.FixedPrecisionFloat

import kotlinx.serialization.Serializable

@Serializable
data class Dollar(override val amount: FixedPrecisionFloat) : Money<Dollar>() {
    companion object {
        /**
         * A single shared zero value, which getZero returns.
         */
        val ZERO = Dollar(FixedPrecisionFloat.ZERO)
    }

    constructor(value: String) : this(FixedPrecisionFloat(value))
    constructor(value: Double) : this(FixedPrecisionFloat(value))
    constructor(value: Float) : this(FixedPrecisionFloat(value))
    constructor(value: Int) : this(FixedPrecisionFloat(value))
    constructor(value: Long) : this(FixedPrecisionFloat(value))

    /**
     * Builds a new Dollar around the given amount for the Money base type.
     */
    override fun instantiate(amount: FixedPrecisionFloat) = Dollar(amount)
    override fun getZero() = ZERO

    /**
     * Adds a space after the sign, so an amount printing as 5 gives "$ 5".
     */
    override fun toString(): String = "$ $amount"
}
