/*
 * Holds an author's name and email for kotlinx serialization; both fields have no defaults, so
 * decoding requires both.
 */
package ai.grazie.gen.tasks.vcs.fleet.explainCommit

import kotlinx.serialization.Serializable

@Serializable
data class Author(
    val name: String,
    val email: String
)
