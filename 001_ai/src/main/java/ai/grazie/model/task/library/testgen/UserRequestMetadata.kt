/*
 * Serializable data holder that carries a single message string for a user request.
 */
package ai.grazie.model.task.library.testgen

import kotlinx.serialization.Serializable

@Serializable
public data class UserRequestMetadata(val message: String)
