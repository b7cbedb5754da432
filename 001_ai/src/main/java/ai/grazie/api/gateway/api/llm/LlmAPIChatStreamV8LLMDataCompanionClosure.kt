/*
 * Supplies a sealed-class serializer for V8 chat-stream LLMData covering Content, FinishMetadata,
 * QuotaMetadata, ToolCall and UnknownMetadata. The first four bring their own generated
 * serializers, and UnknownMetadata gets an ObjectSerializer created anew on every invoke.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ai.grazie.api.gateway.api.llm

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.internal.ObjectSerializer

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
internal object LlmAPIChatStreamV8LLMDataCompanionClosure : () -> KSerializer<Any> {
    /**
     * When decoding, the serial name read from the discriminator picks the serializer at the
     * matching index. A name outside these five raises a SerializationException, so
     * UnknownMetadata only matches payloads that carry its own name.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KSerializer<Any> = SealedClassSerializer(
        serialName = "ai.grazie.api.gateway.api.llm.LlmAPI.Chat.Stream.V8.LLMData",
        baseClass = LlmAPI.Chat.Stream.V8.LLMData::class,
        subclasses = arrayOf(
            LlmAPI.Chat.Stream.V8.LLMData.Content::class,
            LlmAPI.Chat.Stream.V8.LLMData.FinishMetadata::class,
            LlmAPI.Chat.Stream.V8.LLMData.QuotaMetadata::class,
            LlmAPI.Chat.Stream.V8.LLMData.ToolCall::class,
            LlmAPI.Chat.Stream.V8.LLMData.UnknownMetadata::class,
        ),
        subclassSerializers = arrayOf(
            LlmAPI.Chat.Stream.V8.LLMData.Content.serializer(),
            LlmAPI.Chat.Stream.V8.LLMData.FinishMetadata.serializer(),
            LlmAPI.Chat.Stream.V8.LLMData.QuotaMetadata.serializer(),
            LlmAPI.Chat.Stream.V8.LLMData.ToolCall.serializer(),
            ObjectSerializer("UnknownMetadata", LlmAPI.Chat.Stream.V8.LLMData.UnknownMetadata, arrayOf()),
        ),
    ) as KSerializer<Any>
}
