/*
 * Supplies a sealed-class serializer for V1 multimodal-chat LLMData over Content, FinishMetadata,
 * QuotaMetadata and UnknownMetadata, returned as KSerializer<Any> from a no-argument function
 * object. Unlike the other three cases, UnknownMetadata is an object handled by ObjectSerializer
 * from the internal package, which the file-level suppression makes reachable.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ai.grazie.api.gateway.api.llm

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.internal.ObjectSerializer

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
internal object LlmAPIMultiModalChatV1LLMDataCompanionClosure : () -> KSerializer<Any> {
    /**
     * When encoding, the runtime class of the value selects its serializer from the subclasses
     * array. A value whose class is not listed there causes a SerializationException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KSerializer<Any> = SealedClassSerializer(
        serialName = "ai.grazie.api.gateway.api.llm.LlmAPI.MultiModalChat.V1.LLMData",
        baseClass = LlmAPI.MultiModalChat.V1.LLMData::class,
        subclasses = arrayOf(
            LlmAPI.MultiModalChat.V1.LLMData.Content::class,
            LlmAPI.MultiModalChat.V1.LLMData.FinishMetadata::class,
            LlmAPI.MultiModalChat.V1.LLMData.QuotaMetadata::class,
            LlmAPI.MultiModalChat.V1.LLMData.UnknownMetadata::class,
        ),
        subclassSerializers = arrayOf(
            LlmAPI.MultiModalChat.V1.LLMData.Content.serializer(),
            LlmAPI.MultiModalChat.V1.LLMData.FinishMetadata.serializer(),
            LlmAPI.MultiModalChat.V1.LLMData.QuotaMetadata.serializer(),
            ObjectSerializer("UnknownMetadata", LlmAPI.MultiModalChat.V1.LLMData.UnknownMetadata, arrayOf()),
        ),
    ) as KSerializer<Any>
}
