/*
 * Serializable snapshot index metrics where every field has a default (numbers zero,
 * indexingDataStats null), so missing fields still decode.
 */
package ai.grazie.code.indexing.model.metrics

import kotlinx.serialization.Serializable

@Serializable
data class SnapshotIndexMetricsData(
    val storageSize: Long = 0,
    val startupTime: Long = 0,
    val vectorCount: Long = 0,
    val clusterCount: Long = 0,
    val indexingDataStats: IndexingDataStats? = null,
)
