/*
 * Maps each completion stream item to the model-level stream data type, emitting exactly one
 * output per input. Content items become LLMStreamText. Quota metadata items become
 * LLMStreamQuotaMetaData, carrying their updated and spent values over unchanged.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamQuotaMetaData
import ai.grazie.model.llm.data.stream.LLMStreamText
import kotlinx.coroutines.flow.FlowCollector

class CompleteStreamMapCollector<T>(
    private val downstream: FlowCollector<LLMStreamData>,
) : FlowCollector<Any?> {
    /**
     * A value that is not LlmAPI.Complete.Stream.V6.LLMData fails the cast with a
     * ClassCastException.
     */
    override suspend fun emit(value: Any?): Unit = downstream.emit(
        value = when (val data = value as LlmAPI.Complete.Stream.V6.LLMData) {
            is LlmAPI.Complete.Stream.V6.LLMData.Content -> {
                LLMStreamText(
                    content = data.content,
                )
            }
            is LlmAPI.Complete.Stream.V6.LLMData.QuotaMetadata -> {
                LLMStreamQuotaMetaData(
                    updated = data.updated,
                    spent = data.spent,
                )
            }
        },
    )
}
