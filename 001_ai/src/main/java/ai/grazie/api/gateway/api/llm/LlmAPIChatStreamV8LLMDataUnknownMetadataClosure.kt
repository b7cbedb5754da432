/*
 * Returns the standalone serializer for the V8 chat-stream UnknownMetadata object. Its serial name
 * "UnknownMetadata" must stay equal to the one given in the V8 LLMData sealed serializer.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ai.grazie.api.gateway.api.llm

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
internal object LlmAPIChatStreamV8LLMDataUnknownMetadataClosure : () -> KSerializer<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KSerializer<Any> =
        ObjectSerializer("UnknownMetadata", LlmAPI.Chat.Stream.V8.LLMData.UnknownMetadata, arrayOf()) as KSerializer<Any>
}
