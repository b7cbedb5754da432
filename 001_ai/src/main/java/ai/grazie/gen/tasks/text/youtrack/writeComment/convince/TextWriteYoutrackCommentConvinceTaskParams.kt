/*
 * Wraps a single string in a data class that kotlinx.serialization can encode and decode, compared
 * by value.
 */
package ai.grazie.gen.tasks.text.youtrack.writeComment.convince

import kotlinx.serialization.Serializable

@Serializable
public data class TextWriteYoutrackCommentConvinceTaskParams(val text: String)
