/*
 * Supplies a sealed-class serializer for V7 chat-stream LLMData with five cases. Four use their
 * own generated serializers, while UnknownMetadata, an object, gets an ObjectSerializer built
 * here. The file-level suppression lets the code reach ObjectSerializer in
 * kotlinx.serialization.internal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ai.grazie.api.gateway.api.llm

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.internal.ObjectSerializer

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
internal object LlmAPIChatStreamV7LLMDataCompanionClosure : () -> KSerializer<Any> {
    /**
     * ObjectSerializer writes UnknownMetadata as an empty structure and, when decoding, returns
     * that same singleton. Its discriminator value is the literal "UnknownMetadata", which must
     * match the one in LlmAPIChatStreamV7LLMDataUnknownMetadataClosure.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KSerializer<Any> = SealedClassSerializer(
        serialName = "ai.grazie.api.gateway.api.llm.LlmAPI.Chat.Stream.V7.LLMData",
        baseClass = LlmAPI.Chat.Stream.V7.LLMData::class,
        subclasses = arrayOf(
            LlmAPI.Chat.Stream.V7.LLMData.Content::class,
            LlmAPI.Chat.Stream.V7.LLMData.FinishMetadata::class,
            LlmAPI.Chat.Stream.V7.LLMData.FunctionCall::class,
            LlmAPI.Chat.Stream.V7.LLMData.QuotaMetadata::class,
            LlmAPI.Chat.Stream.V7.LLMData.UnknownMetadata::class,
        ),
        subclassSerializers = arrayOf(
            LlmAPI.Chat.Stream.V7.LLMData.Content.serializer(),
            LlmAPI.Chat.Stream.V7.LLMData.FinishMetadata.serializer(),
            LlmAPI.Chat.Stream.V7.LLMData.FunctionCall.serializer(),
            LlmAPI.Chat.Stream.V7.LLMData.QuotaMetadata.serializer(),
            ObjectSerializer("UnknownMetadata", LlmAPI.Chat.Stream.V7.LLMData.UnknownMetadata, arrayOf()),
        ),
    ) as KSerializer<Any>
}
