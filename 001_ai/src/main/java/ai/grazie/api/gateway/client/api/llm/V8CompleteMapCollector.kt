/*
 * Converts each V8 completion stream item into the generic LLM stream model and forwards it
 * downstream, one output per input, in arrival order.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFinishMetaData
import ai.grazie.model.llm.data.stream.LLMStreamQuotaMetaData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.data.stream.LLMStreamUnknownMetaData

import kotlinx.coroutines.flow.FlowCollector

// Maps completion stream data to the generic LLM stream model.
class V8CompleteMapCollector(
    private val downstream: FlowCollector<LLMStreamData>
) : FlowCollector<LlmAPI.Complete.Stream.V8.LLMData> {
    /**
     * Text content becomes LLMStreamText, and quota metadata keeps both its updated and spent
     * values. UnknownMetadata maps to LLMStreamUnknownMetaData with no fields copied. Any other
     * subtype hits error(), which throws IllegalStateException and ends the collection.
     */
    override suspend fun emit(value: LlmAPI.Complete.Stream.V8.LLMData) =
        downstream.emit(
            when (value) {
                is LlmAPI.Complete.Stream.V8.LLMData.Content -> LLMStreamText(value.content)
                is LlmAPI.Complete.Stream.V8.LLMData.QuotaMetadata -> LLMStreamQuotaMetaData(value.updated, value.spent)
                is LlmAPI.Complete.Stream.V8.LLMData.FinishMetadata -> LLMStreamFinishMetaData(value.reason)
                is LlmAPI.Complete.Stream.V8.LLMData.UnknownMetadata -> LLMStreamUnknownMetaData
                else -> error("Unexpected llm data $value")
            }
        )
}
