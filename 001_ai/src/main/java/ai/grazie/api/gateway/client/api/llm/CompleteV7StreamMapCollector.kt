/*
 * Converts each completion stream V7 data item into the client-side LLMStreamData form and passes
 * it to the downstream collector, one output for each input and in the same order.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFinishMetaData
import ai.grazie.model.llm.data.stream.LLMStreamQuotaMetaData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.data.stream.LLMStreamUnknownMetaData

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that maps V7 data events to LLMStreamData
 */
class CompleteV7StreamMapCollector(
  private val downstream: FlowCollector<LLMStreamData>
) : FlowCollector<Any?> {
  /**
   * Values that are not completion LLMData fail the cast with ClassCastException.
   */
  override suspend fun emit(value: Any?) {
    // The when covers every LLMData kind. Content becomes text, quota metadata keeps its updated
    // and spent values, and finish metadata keeps its reason. Unknown metadata maps to the single
    // LLMStreamUnknownMetaData object, dropping any fields.
    downstream.emit(
      when (val data = value as LlmAPI.Complete.Stream.V7.LLMData) {
        is LlmAPI.Complete.Stream.V7.LLMData.Content -> LLMStreamText(data.content)
        is LlmAPI.Complete.Stream.V7.LLMData.QuotaMetadata -> LLMStreamQuotaMetaData(data.updated, data.spent)
        is LlmAPI.Complete.Stream.V7.LLMData.FinishMetadata -> LLMStreamFinishMetaData(data.reason)
        is LlmAPI.Complete.Stream.V7.LLMData.UnknownMetadata -> LLMStreamUnknownMetaData
      }
    )
  }
}
