/*
 * Holds an author's name and email as a kotlinx-serializable data value.
 */
package ai.grazie.gen.tasks.vcs.generateUpdateSummary

import kotlinx.serialization.Serializable

@Serializable
data class Author(
    val name: String,
    val email: String
)
