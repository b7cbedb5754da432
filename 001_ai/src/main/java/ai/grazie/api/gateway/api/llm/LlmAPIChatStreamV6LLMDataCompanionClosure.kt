/*
 * Supplies a new sealed-class serializer for V6 chat-stream LLMData on each call, covering
 * Content, FunctionCall and QuotaMetadata. A caller that holds only a () -> KSerializer<Any> can
 * use it to encode or decode any of the three.
 */
package ai.grazie.api.gateway.api.llm

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

/**
 * Opting in is needed because SealedClassSerializer is marked as internal serialization API.
 */
@OptIn(kotlinx.serialization.InternalSerializationApi::class)
internal object LlmAPIChatStreamV6LLMDataCompanionClosure : () -> KSerializer<Any> {
    /**
     * KSerializer is invariant, so the LLMData serializer can only be handed out as
     * KSerializer<Any> through this unchecked cast. Callers must pass it only LLMData values.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KSerializer<Any> = SealedClassSerializer(
        serialName = "ai.grazie.api.gateway.api.llm.LlmAPI.Chat.Stream.V6.LLMData",
        baseClass = LlmAPI.Chat.Stream.V6.LLMData::class,
        subclasses = arrayOf(
            LlmAPI.Chat.Stream.V6.LLMData.Content::class,
            LlmAPI.Chat.Stream.V6.LLMData.FunctionCall::class,
            LlmAPI.Chat.Stream.V6.LLMData.QuotaMetadata::class,
        ),
        subclassSerializers = arrayOf(
            LlmAPI.Chat.Stream.V6.LLMData.Content.serializer(),
            LlmAPI.Chat.Stream.V6.LLMData.FunctionCall.serializer(),
            LlmAPI.Chat.Stream.V6.LLMData.QuotaMetadata.serializer(),
        ),
    ) as KSerializer<Any>
}
