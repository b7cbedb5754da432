/*
 * Converts each V7 chat stream item into the matching LLMStreamData model and passes it on, one
 * output for each input, in the same order. Text and function-call pieces keep their choice index,
 * quota metadata carries its updated and spent values, and finish metadata keeps its reason and
 * index. Unknown metadata always becomes the same LLMStreamUnknownMetaData value.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFinishMetaData
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import ai.grazie.model.llm.data.stream.LLMStreamQuotaMetaData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.data.stream.LLMStreamUnknownMetaData

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps V7 chat stream data to [LLMStreamData] models
 */
class LlmAPIClientV7ChatMapCollector(
    private val downstream: FlowCollector<LLMStreamData>,
) : FlowCollector<LlmAPI.Chat.Stream.V7.LLMData> {
    override suspend fun emit(value: LlmAPI.Chat.Stream.V7.LLMData) {
        // The when is used as an expression, so it has to cover every LLMData subtype, and a new
        // subtype breaks compilation here rather than being dropped.
        val data: LLMStreamData = when (value) {
            is LlmAPI.Chat.Stream.V7.LLMData.Content -> LLMStreamText(value.content, value.choiceIndex)
            is LlmAPI.Chat.Stream.V7.LLMData.FunctionCall -> LLMStreamFunctionCall(value.name, value.content, value.choiceIndex)
            is LlmAPI.Chat.Stream.V7.LLMData.QuotaMetadata -> LLMStreamQuotaMetaData(value.updated, value.spent)
            is LlmAPI.Chat.Stream.V7.LLMData.FinishMetadata -> LLMStreamFinishMetaData(value.reason, value.choiceIndex)
            is LlmAPI.Chat.Stream.V7.LLMData.UnknownMetadata -> LLMStreamUnknownMetaData
        }
        // Emitting only after mapping means a mapping failure never sends a partial item
        // downstream.
        downstream.emit(data)
    }
}
