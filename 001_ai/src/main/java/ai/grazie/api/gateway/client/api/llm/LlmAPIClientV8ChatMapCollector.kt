/*
 * Converts each V8 chat `LLMData` value into the matching `LLMStreamData` type and forwards
 * exactly one result per input. Its `Any?` input type matches the downstream type of
 * `LlmAPIClientV8ChatParseCollector`.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI.Chat.Stream.V8.LLMData
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFinishMetaData
import ai.grazie.model.llm.data.stream.LLMStreamQuotaMetaData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.data.stream.LLMStreamToolCall
import ai.grazie.model.llm.data.stream.LLMStreamUnknownMetaData
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps chat LLM data from the gateway to stream data.
 */
class LlmAPIClientV8ChatMapCollector(private val downstream: FlowCollector<LLMStreamData>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A null passes this cast but then reaches the else branch and fails with
        // `IllegalStateException`. A non-null value of another type throws `ClassCastException`
        // here.
        val llmData = value as LLMData?
        val metadata = when (llmData) {
            is LLMData.Content -> LLMStreamText(llmData.content, llmData.choiceIndex)
            is LLMData.ToolCall -> LLMStreamToolCall(llmData.choiceIndex, llmData.parallelToolIndex, llmData.id, llmData.name, llmData.content)
            is LLMData.QuotaMetadata -> LLMStreamQuotaMetaData(llmData.updated, llmData.spent)
            is LLMData.FinishMetadata -> LLMStreamFinishMetaData(llmData.reason, llmData.choiceIndex)
            is LLMData.UnknownMetadata -> LLMStreamUnknownMetaData
            else -> error("Unexpected llm data $llmData")
        }
        // Reached only after a successful mapping; for example, `Content("Hi", 0)` arrives as
        // `LLMStreamText("Hi", 0)`. `UnknownMetadata` yields the `LLMStreamUnknownMetaData`
        // object, which carries none of the input's fields.
        return downstream.emit(metadata)
    }
}
