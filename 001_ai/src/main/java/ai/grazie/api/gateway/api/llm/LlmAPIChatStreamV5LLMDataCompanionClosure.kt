/*
 * Builds a sealed-class serializer for V5 chat-stream LLMData with two cases, Content and
 * FunctionCall. It is returned from a no-argument function object, and each call creates a new
 * serializer.
 */
package ai.grazie.api.gateway.api.llm

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
internal object LlmAPIChatStreamV5LLMDataCompanionClosure : () -> KSerializer<Any> {
    /**
     * Subclasses and serializers are paired by array position. To add a case, append its class and
     * its serializer at the same index in both arrays.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KSerializer<Any> = SealedClassSerializer(
        serialName = "ai.grazie.api.gateway.api.llm.LlmAPI.Chat.Stream.V5.LLMData",
        baseClass = LlmAPI.Chat.Stream.V5.LLMData::class,
        subclasses = arrayOf(
            LlmAPI.Chat.Stream.V5.LLMData.Content::class,
            LlmAPI.Chat.Stream.V5.LLMData.FunctionCall::class,
        ),
        subclassSerializers = arrayOf(
            LlmAPI.Chat.Stream.V5.LLMData.Content.serializer(),
            LlmAPI.Chat.Stream.V5.LLMData.FunctionCall.serializer(),
        ),
    ) as KSerializer<Any>
}
