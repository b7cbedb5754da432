package ai.grazie.model.task.data.v3

import ai.grazie.model.llm.data.stream.LLMStreamFinishReason
import ai.grazie.quota.Quota
import ai.grazie.utils.mpp.money.Credit
import kotlinx.serialization.Serializable

/** One item of a task's answer stream (third version: adds finish and unknown metadata). */
@Serializable
sealed class TaskStreamData {
    abstract val content: String
}

/**
 * name defaults to null, so pieces carrying only arguments may leave it out of the JSON.
 */
@Serializable
data class TaskStreamFunctionCall(val name: String? = null, override val content: String) : TaskStreamData()

@Serializable
data class TaskStreamQuotaMetaData(val updated: Quota, val spent: Credit) : TaskStreamMetaData()

/**
 * Any reason string decodes.
 */
@Serializable
data class TaskStreamFinishMetaData(val reason: LLMStreamFinishReason) : TaskStreamMetaData()
