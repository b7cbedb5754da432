/*
 * Converts each V5 LLMData item from the upstream flow into a stream model object and emits it to
 * `$this_unsafeFlow`. Content becomes LLMStreamText, and FunctionCall becomes
 * LLMStreamFunctionCall.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import ai.grazie.model.llm.data.stream.LLMStreamText

import kotlinx.coroutines.flow.FlowCollector

class LlmAPIClientV5ChatMapCollector<T>(
    @JvmField public val `$this_unsafeFlow`: FlowCollector<Any?>,
) : FlowCollector<Any?> {
  /**
   * The item is cast to V5 LLMData, so any other value fails with ClassCastException before
   * anything is emitted.
   */
  public override suspend fun emit(value: Any?) {
    `$this_unsafeFlow`.emit(
        ((value as LlmAPI.Chat.Stream.V5.LLMData).let {
          // This when has no else branch and its result is emitted, so it compiles only if it
          // covers every LLMData subtype. A new subtype needs a branch here.
          when (it) {
            is LlmAPI.Chat.Stream.V5.LLMData.Content -> 
                LLMStreamText(it.content, it.choiceIndex)
            is LlmAPI.Chat.Stream.V5.LLMData.FunctionCall -> 
                LLMStreamFunctionCall(it.name, it.content, it.choiceIndex)
          }
        }))
  }
}
