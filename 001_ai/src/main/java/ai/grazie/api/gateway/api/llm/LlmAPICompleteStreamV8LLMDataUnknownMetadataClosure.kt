/*
 * Produces the lone ObjectSerializer for V8 complete-stream UnknownMetadata, with serial name
 * "UnknownMetadata" and no annotations. It matches the entry used by the V8 complete-stream
 * LLMData sealed serializer.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ai.grazie.api.gateway.api.llm

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
internal object LlmAPICompleteStreamV8LLMDataUnknownMetadataClosure : () -> KSerializer<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KSerializer<Any> =
        ObjectSerializer("UnknownMetadata", LlmAPI.Complete.Stream.V8.LLMData.UnknownMetadata, arrayOf()) as KSerializer<Any>
}
