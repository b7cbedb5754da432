/*
 * Pairs a name with an email, serializable via kotlinx.serialization; both are required.
 */
package ai.grazie.gen.tasks.vcs.fleet.generateUpdateSummary

import kotlinx.serialization.Serializable

@Serializable
data class Author(
    val name: String,
    val email: String,
)
