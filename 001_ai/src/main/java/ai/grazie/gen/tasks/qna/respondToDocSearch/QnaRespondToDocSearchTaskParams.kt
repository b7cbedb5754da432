/*
 * Task parameters, a serializable list of documents encoded into the task's call data.
 */
package ai.grazie.gen.tasks.qna.respondToDocSearch

import kotlinx.serialization.Serializable

@Serializable
data class QnaRespondToDocSearchTaskParams(
    val documents: List<Document>
)
