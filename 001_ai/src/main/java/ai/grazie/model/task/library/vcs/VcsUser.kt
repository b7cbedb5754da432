/*
 * Holds a user's name and email as a kotlinx-serializable value.
 */
package ai.grazie.model.task.library.vcs

import kotlinx.serialization.Serializable

/**
 * Both fields are required non-null strings, and neither is validated.
 */
@Serializable
class VcsUser(
    val name: String,
    val email: String
)
