package ai.grazie.gen.tasks.code.nep

import kotlinx.serialization.Serializable

/** Task 'next-edit-prediction' parameters: the file around the caret and the recent edits. */
@Serializable
data class NextEditPredictionTaskParams(
    val filepath: String,
    val prefix: String,
    val suffix: String,
    val history: List<HistoryItem> = emptyList(),
)
