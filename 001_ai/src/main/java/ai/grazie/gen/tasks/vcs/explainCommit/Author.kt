/*
 * Serializable name and email pair; decoding fails if either field is missing, since neither has a
 * default.
 */
package ai.grazie.gen.tasks.vcs.explainCommit

import kotlinx.serialization.Serializable

@Serializable
data class Author(val name: String, val email: String)
