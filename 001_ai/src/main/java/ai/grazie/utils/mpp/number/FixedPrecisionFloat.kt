package ai.grazie.utils.mpp.number

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * A decimal number with [SCALE] digits after the point, encoded as its decimal string.
 */
@Serializable(with = FixedPrecisionFloat.Serializer::class)
class FixedPrecisionFloat private constructor(private val value: BigDecimal) : Comparable<FixedPrecisionFloat> {
    constructor(value: String) : this(BigDecimal(value))
    /**
     * valueOf goes through Double.toString, so 0.1 becomes 0.1 rather than its binary expansion.
     */
    constructor(value: Double) : this(BigDecimal.valueOf(value))
    /**
     * Built from the text form for the same reason.
     */
    constructor(value: Float) : this(BigDecimal(value.toString()))
    constructor(value: Int) : this(BigDecimal(value))
    constructor(value: Long) : this(BigDecimal(value))

    /**
     * Every value is rounded half-even to 8 digits. Example: 0.123456785 gives 0.12345678, and
     * 0.123456775 also gives 0.12345678.
     */
    private val scaled: BigDecimal = value.setScale(SCALE, RoundingMode.HALF_EVEN)

    fun asDouble(): Double = scaled.toDouble()

    operator fun plus(other: FixedPrecisionFloat) = FixedPrecisionFloat(scaled + other.scaled)
    operator fun minus(other: FixedPrecisionFloat) = FixedPrecisionFloat(scaled - other.scaled)
    /**
     * The exact product is rounded again to 8 digits when the new instance is built.
     */
    operator fun times(other: FixedPrecisionFloat) = FixedPrecisionFloat(scaled * other.scaled)
    override fun compareTo(other: FixedPrecisionFloat): Int = scaled.compareTo(other.scaled)
    /**
     * compareTo ignores scale, so 1.0 equals 1.00000000.
     */
    override fun equals(other: Any?): Boolean = other is FixedPrecisionFloat && other.scaled.compareTo(scaled) == 0
    /**
     * Trailing zeros are stripped so that equal values hash alike.
     */
    override fun hashCode(): Int = scaled.stripTrailingZeros().hashCode()
    /**
     * Example: 1.50000000 prints as "1.5", and 1000 prints as "1000", never in exponent form.
     */
    override fun toString(): String = scaled.stripTrailingZeros().toPlainString()

    companion object {
        const val SCALE = 8
        val ZERO = FixedPrecisionFloat(0)
    }

    object Serializer : KSerializer<FixedPrecisionFloat> {
        override val descriptor = PrimitiveSerialDescriptor("ai.grazie.utils.mpp.number.FixedPrecisionFloat", PrimitiveKind.STRING)
        override fun serialize(encoder: Encoder, value: FixedPrecisionFloat) = encoder.encodeString(value.toString())
        /**
         * A string that is not a decimal number throws NumberFormatException.
         */
        override fun deserialize(decoder: Decoder) = FixedPrecisionFloat(decoder.decodeString())
    }
}
