package ai.grazie.gec.model.doc

import kotlinx.serialization.Serializable

/** A delimiter before a document unit. No file reads its fields, so it holds none. */
@Serializable
class Delimiter
