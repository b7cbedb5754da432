package ai.grazie.code.indexing.model

import kotlinx.serialization.Serializable

/** What an index job builds. No file reads its fields, so it holds none. */
@Serializable
class IndexDescriptor
