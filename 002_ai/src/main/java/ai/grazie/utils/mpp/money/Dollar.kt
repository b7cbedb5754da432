/*
 * Dollar is a Money type holding a FixedPrecisionFloat amount; its secondary constructors convert
 * text or numbers to that amount first, and instantiate and zero supply Dollar values to the
 * generic Money<Dollar> parent.
 */
package ai.grazie.utils.mpp.money

import ai.grazie.utils.mpp.number.FixedPrecisionFloat
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@SafeJsExport
@Serializable
public data class Dollar(public override val amount: FixedPrecisionFloat) : Money<Dollar>() {

    protected override fun instantiate(amount: FixedPrecisionFloat): Dollar = Dollar(amount)

    /**
     * Returns the shared companion ZERO instead of building a new zero each call.
     */
    public override val zero: Dollar
        get() = ZERO

    public constructor(value: String): this(FixedPrecisionFloat(value))

    public constructor(value: Double): this(FixedPrecisionFloat(value))

    public constructor(value: Float): this(FixedPrecisionFloat(value))

    public constructor(value: Int): this(FixedPrecisionFloat(value))

    public constructor(value: Long): this(FixedPrecisionFloat(value))

    /**
     * Puts a dollar sign and a space before the amount's own text.
     */
    public override fun toString(): String = "$ $amount"

    public companion object {

        public val ZERO: Dollar = Dollar(FixedPrecisionFloat.ZERO)
    }
}
