package ai.grazie.gen.tasks.qna.respondToDocSearch

import kotlinx.serialization.Serializable

/** A documentation page found for the question, with the actions it names. */
@Serializable
data class Document(
    val title: String,
    val content: String,
    val actions: List<Action> = emptyList(),
)
