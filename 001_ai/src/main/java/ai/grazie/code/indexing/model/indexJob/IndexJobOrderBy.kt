/*
 * Serializable choices for ordering index job listings, encoded by their constant names.
 */
package ai.grazie.code.indexing.model.indexJob

import kotlinx.serialization.Serializable

@Serializable
enum class IndexJobOrderBy {
    ID,
    ID_DESC,
    LAST_INDEXED_AT_DESC,
    SCHEDULED_AT_DESC,
    UPDATED_AT_DESC,
}
