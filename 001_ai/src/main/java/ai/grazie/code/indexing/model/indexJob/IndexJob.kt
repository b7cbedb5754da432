/*
 * Describes one indexing job as a serializable record of its repository, revisions, index
 * descriptor, status and timestamps.
 */
package ai.grazie.code.indexing.model.indexJob

import ai.grazie.code.indexing.model.IndexDescriptor
import ai.grazie.code.indexing.model.repository.Repository
import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.serialization.Serializable

/**
 * The kotlinx.serialization plugin generates the serializer from these properties, so renaming one
 * changes its encoded field name.
 */
@Serializable
data class IndexJob(
  val id: UInt,
  val repository: Repository,
  val revisionInProgress: String?,
  val revision: String?,
  val descriptor: IndexDescriptor,
  val status: IndexJobStatus,
  val updatedAt: Timestamp,
  val scheduledAt: Timestamp,
  val lastIndexedAt: Timestamp?,
  val reschedulePeriod: Int?,
)
