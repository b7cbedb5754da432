/*
 * Converts each V6 LLMData item into a stream model object and emits it to `$this_unsafeFlow`. It
 * matches the V5 mapping and adds quota metadata. Content becomes LLMStreamText, FunctionCall
 * becomes LLMStreamFunctionCall, and QuotaMetadata becomes LLMStreamQuotaMetaData.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import ai.grazie.model.llm.data.stream.LLMStreamQuotaMetaData
import ai.grazie.model.llm.data.stream.LLMStreamText

import kotlinx.coroutines.flow.FlowCollector

class LlmAPIClientV6ChatMapCollector<T>(
    @JvmField public val `$this_unsafeFlow`: FlowCollector<Any?>,
) : FlowCollector<Any?> {
  public override suspend fun emit(value: Any?) {
    `$this_unsafeFlow`.emit(
        ((value as LlmAPI.Chat.Stream.V6.LLMData).let {
          // Quota metadata passes its updated and spent values through unchanged. Because this
          // when is used as an expression with no else branch, it must stay exhaustive over the V6
          // LLMData subtypes.
          when (it) {
            is LlmAPI.Chat.Stream.V6.LLMData.Content -> 
                LLMStreamText(it.content, it.choiceIndex)
            is LlmAPI.Chat.Stream.V6.LLMData.FunctionCall -> 
                LLMStreamFunctionCall(it.name, it.content, it.choiceIndex)
            is LlmAPI.Chat.Stream.V6.LLMData.QuotaMetadata -> 
                LLMStreamQuotaMetaData(it.updated, it.spent)
          }
        }))
  }
}
