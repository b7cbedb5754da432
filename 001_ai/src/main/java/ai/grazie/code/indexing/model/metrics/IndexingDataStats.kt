package ai.grazie.code.indexing.model.metrics

import kotlinx.serialization.Serializable

/** Statistics of the data an index holds. No file reads its fields, so it holds none. */
@Serializable
class IndexingDataStats
