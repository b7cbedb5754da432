/*
 * Supplies a sealed-class serializer for V7 complete-stream LLMData over Content, FinishMetadata,
 * QuotaMetadata and UnknownMetadata. UnknownMetadata is the only case without a generated
 * serializer call; it is wrapped in an ObjectSerializer, which the file-level suppression allows
 * the code to reference.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ai.grazie.api.gateway.api.llm

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.internal.ObjectSerializer

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
internal object LlmAPICompleteStreamV7LLMDataCompanionClosure : () -> KSerializer<Any> {
    /**
     * Each invoke builds a new SealedClassSerializer and ObjectSerializer. Duplicate serial names
     * among the four cases are rejected when the sealed serializer is constructed.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KSerializer<Any> = SealedClassSerializer(
        serialName = "ai.grazie.api.gateway.api.llm.LlmAPI.Complete.Stream.V7.LLMData",
        baseClass = LlmAPI.Complete.Stream.V7.LLMData::class,
        subclasses = arrayOf(
            LlmAPI.Complete.Stream.V7.LLMData.Content::class,
            LlmAPI.Complete.Stream.V7.LLMData.FinishMetadata::class,
            LlmAPI.Complete.Stream.V7.LLMData.QuotaMetadata::class,
            LlmAPI.Complete.Stream.V7.LLMData.UnknownMetadata::class,
        ),
        subclassSerializers = arrayOf(
            LlmAPI.Complete.Stream.V7.LLMData.Content.serializer(),
            LlmAPI.Complete.Stream.V7.LLMData.FinishMetadata.serializer(),
            LlmAPI.Complete.Stream.V7.LLMData.QuotaMetadata.serializer(),
            ObjectSerializer("UnknownMetadata", LlmAPI.Complete.Stream.V7.LLMData.UnknownMetadata, arrayOf()),
        ),
    ) as KSerializer<Any>
}
