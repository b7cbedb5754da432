/*
 * Serializable enum of the two source kinds a Repository can record.
 */
package ai.grazie.code.indexing.model.repository

import kotlinx.serialization.Serializable

@Serializable
enum class RepositorySource {
    GITHUB,
    SPACE
}
