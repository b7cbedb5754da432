/*
 * Serializable pair of a short name and a framework name.
 */
package ai.grazie.gen.tasks.data.generateChart

import kotlinx.serialization.Serializable

@Serializable
data class Type(
    val shortName: String,
    val frameworkName: String,
)
