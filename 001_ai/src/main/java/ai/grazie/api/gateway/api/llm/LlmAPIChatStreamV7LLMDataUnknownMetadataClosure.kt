/*
 * Returns a serializer for the V7 chat-stream UnknownMetadata object alone. It is built with the
 * same serial name and instance as the UnknownMetadata entry inside the V7 LLMData sealed
 * serializer.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ai.grazie.api.gateway.api.llm

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
internal object LlmAPIChatStreamV7LLMDataUnknownMetadataClosure : () -> KSerializer<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KSerializer<Any> =
        ObjectSerializer("UnknownMetadata", LlmAPI.Chat.Stream.V7.LLMData.UnknownMetadata, arrayOf()) as KSerializer<Any>
}
