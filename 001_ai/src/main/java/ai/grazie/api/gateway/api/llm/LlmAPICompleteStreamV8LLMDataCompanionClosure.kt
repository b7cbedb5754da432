/*
 * Supplies a sealed-class serializer for V8 complete-stream LLMData with four cases: Content,
 * FinishMetadata, QuotaMetadata and UnknownMetadata. Three use generated serializers.
 * UnknownMetadata, an object given an empty annotation array, is serialized through
 * ObjectSerializer.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ai.grazie.api.gateway.api.llm

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.internal.ObjectSerializer

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
internal object LlmAPICompleteStreamV8LLMDataCompanionClosure : () -> KSerializer<Any> {
    /**
     * To add a case, append its class and its serializer at the same index in both arrays. If the
     * two arrays differ in length, the constructor throws.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KSerializer<Any> = SealedClassSerializer(
        serialName = "ai.grazie.api.gateway.api.llm.LlmAPI.Complete.Stream.V8.LLMData",
        baseClass = LlmAPI.Complete.Stream.V8.LLMData::class,
        subclasses = arrayOf(
            LlmAPI.Complete.Stream.V8.LLMData.Content::class,
            LlmAPI.Complete.Stream.V8.LLMData.FinishMetadata::class,
            LlmAPI.Complete.Stream.V8.LLMData.QuotaMetadata::class,
            LlmAPI.Complete.Stream.V8.LLMData.UnknownMetadata::class,
        ),
        subclassSerializers = arrayOf(
            LlmAPI.Complete.Stream.V8.LLMData.Content.serializer(),
            LlmAPI.Complete.Stream.V8.LLMData.FinishMetadata.serializer(),
            LlmAPI.Complete.Stream.V8.LLMData.QuotaMetadata.serializer(),
            ObjectSerializer("UnknownMetadata", LlmAPI.Complete.Stream.V8.LLMData.UnknownMetadata, arrayOf()),
        ),
    ) as KSerializer<Any>
}
