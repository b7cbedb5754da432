/*
 * Holds two strings, shortName and frameworkName, as an immutable kotlinx-serializable data class.
 */
package ai.grazie.model.task.library.v2.data

import kotlinx.serialization.Serializable

@Serializable
data class TypeDescription(
    val shortName: String,
    val frameworkName: String
)
