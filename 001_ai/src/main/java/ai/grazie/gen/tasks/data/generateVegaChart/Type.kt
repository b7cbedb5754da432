/*
 * Serializable value pairing a short name with a framework name.
 */
package ai.grazie.gen.tasks.data.generateVegaChart

import kotlinx.serialization.Serializable

@Serializable
data class Type(
    val shortName: String,
    val frameworkName: String
)
