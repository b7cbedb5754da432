/*
 * Returns a serializer for the V7 complete-stream UnknownMetadata object only. It encodes the
 * object as an empty structure and decodes back to the one shared instance.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ai.grazie.api.gateway.api.llm

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
internal object LlmAPICompleteStreamV7LLMDataUnknownMetadataClosure : () -> KSerializer<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KSerializer<Any> =
        ObjectSerializer("UnknownMetadata", LlmAPI.Complete.Stream.V7.LLMData.UnknownMetadata, arrayOf()) as KSerializer<Any>
}
