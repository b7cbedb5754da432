/*
 * Holds two strings as a value type that kotlinx.serialization can encode and decode.
 */
package ai.grazie.gen.tasks.data.explainDataframe

import kotlinx.serialization.Serializable

@Serializable
data class Type(
    val shortName: String,
    val frameworkName: String)
