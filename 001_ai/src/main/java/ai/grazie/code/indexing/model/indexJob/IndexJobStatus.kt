/*
 * Serializable index job states, encoded by their constant names.
 */
package ai.grazie.code.indexing.model.indexJob

import kotlinx.serialization.Serializable

@Serializable
enum class IndexJobStatus {
    SCHEDULED,
    INDEXING,
    COMPLETED,
    FAILED,
}
