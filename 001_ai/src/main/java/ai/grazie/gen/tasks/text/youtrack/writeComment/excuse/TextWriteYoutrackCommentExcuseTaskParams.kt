/*
 * Wraps one string as serializable task parameters; equality and hashing come from the data class
 * field.
 */
package ai.grazie.gen.tasks.text.youtrack.writeComment.excuse

import kotlinx.serialization.Serializable

@Serializable
public data class TextWriteYoutrackCommentExcuseTaskParams(val text: String)
