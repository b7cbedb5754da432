/*
 * Supplies a sealed-class serializer for V6 complete-stream LLMData with two cases, Content and
 * QuotaMetadata, each using its own generated serializer.
 */
package ai.grazie.api.gateway.api.llm

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
internal object LlmAPICompleteStreamV6LLMDataCompanionClosure : () -> KSerializer<Any> {
    /**
     * The serialName string names the sealed base type in the descriptor. The subclass array and
     * the serializer array are matched by position, so their order must agree.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KSerializer<Any> = SealedClassSerializer(
        serialName = "ai.grazie.api.gateway.api.llm.LlmAPI.Complete.Stream.V6.LLMData",
        baseClass = LlmAPI.Complete.Stream.V6.LLMData::class,
        subclasses = arrayOf(
            LlmAPI.Complete.Stream.V6.LLMData.Content::class,
            LlmAPI.Complete.Stream.V6.LLMData.QuotaMetadata::class,
        ),
        subclassSerializers = arrayOf(
            LlmAPI.Complete.Stream.V6.LLMData.Content.serializer(),
            LlmAPI.Complete.Stream.V6.LLMData.QuotaMetadata.serializer(),
        ),
    ) as KSerializer<Any>
}
