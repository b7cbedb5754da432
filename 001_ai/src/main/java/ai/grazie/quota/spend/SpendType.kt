/*
 * Kinds of spending, each serialized under its @SerialName string instead of the constant name.
 */
package ai.grazie.quota.spend

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class SpendType {
    @SerialName("context") CONTEXT,
    @SerialName("generation") GENERATION,
    /**
     * Encodes as "single", not the constant's longer name.
     */
    @SerialName("single") SINGLE_PAYMENT
}
