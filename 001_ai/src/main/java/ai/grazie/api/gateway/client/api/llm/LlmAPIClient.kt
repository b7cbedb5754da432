/*
 * Each version's methods build a request body, open the endpoint's line stream through
 * cloud.receiveLines, and wrap it in three stages. The first is a collector that parses each line
 * with that version's LLMData serializer and cloud.json, the second is a closure given the
 * ContinuousSSEEvent companion, and the last is a collector that emits the result. The stages
 * after receiveLines are cold flow builders, so they do nothing until the returned flow is
 * collected. V5 offers chat only, V6 to V8 offer chat and complete, and the outer complete and
 * multiModalChat serve the oldest completion endpoint and the multimodal endpoint.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parseV2
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.KSerializer

/**
 * The LLM endpoints of the gateway, one object per protocol version. Each call streams the model's
 * answer: raw `data:` lines are parsed into events, exception events throw, data is mapped to
 * [LLMStreamData].
 */
@Suppress("UNCHECKED_CAST")
class LlmAPIClient(private val cloud: SuspendableCloudClient) {
    /**
     * Both helpers only forward their arguments into the request classes, so every version sends
     * the same body shape and only the path and the frame decoding differ.
     */
    private fun chatRequest(prompt: LLMPromptID, profile: LLMProfileID, chat: LLMChat, parameters: Attributes) =
        LlmAPI.ChatRequest(prompt, profile, chat, parameters)

    private fun completeRequest(prompt: LLMPromptID, profile: LLMProfileID, prefix: String, suffix: String?, parameters: Attributes) =
        LlmAPI.CompleteRequest(prompt, profile, prefix, suffix, parameters)

    /**
     * Each call creates a new inner object; because these are inner classes, every version reads
     * this client's one SuspendableCloudClient.
     */
    fun v5() = V5()
    fun v6() = V6()
    fun v7() = V7()
    fun v8() = V8()

    /**
     * V5 has no complete, because LlmAPI declares only a chat stream for V5.
     */
    inner class V5 {
        fun chat(promptID: LLMPromptID, profileID: LLMProfileID, chat: LLMChat, attributes: Attributes = Attributes.empty): Flow<LLMStreamData> {
            val lines = cloud.receiveLines(LlmAPI.Chat.Stream.V5, chatRequest(promptID, profileID, chat, attributes))
            // The serializer must come from the same version as the API object passed to
            // receiveLines, or frames are decoded as another version's classes.
            val events = flow<Any?> { lines.collect(LlmAPIClientV5ChatSseStringCollector<Any?>(this, LlmAPI.Chat.Stream.V5.LLMData.serializer(), cloud.json)) }
            val data = LlmAPIClientV5ChatInlinedReceiveContinuousSSEDefaultClosure3(events, ContinuousSSEEvent)
            // The cast lets this flow's typed collector be handed to a collector written for Any?;
            // the class-wide UNCHECKED_CAST suppression covers it.
            return flow { data.collect(LlmAPIClientV5ChatMapCollector<Any?>(this as FlowCollector<Any?>)) }
        }
    }

    inner class V6 {
        fun chat(promptID: LLMPromptID, profileID: LLMProfileID, chat: LLMChat, attributes: Attributes = Attributes.empty): Flow<LLMStreamData> {
            val lines = cloud.receiveLines(LlmAPI.Chat.Stream.V6, chatRequest(promptID, profileID, chat, attributes))
            // Here the serializer is cast to KSerializer<Any?> to fit ChatSseParseCollector's type
            // parameter, whereas the V7 and V8 collectors take it uncast.
            val events = flow<Any?> { lines.collect(ChatSseParseCollector<Any?>(this, LlmAPI.Chat.Stream.V6.LLMData.serializer() as KSerializer<Any?>, cloud.json)) }
            val data = LlmAPIClientV6ChatInlinedReceiveContinuousSSEDefaultClosure3(events, ContinuousSSEEvent)
            return flow { data.collect(LlmAPIClientV6ChatMapCollector<Any?>(this as FlowCollector<Any?>)) }
        }

        /**
         * suffix and parameters pass through unchanged, so a null suffix keeps the request class's
         * own default.
         */
        fun complete(prompt: LLMPromptID, profile: LLMProfileID, prefix: String, suffix: String? = null, parameters: Attributes = Attributes.empty): Flow<LLMStreamData> {
            val lines = cloud.receiveLines(LlmAPI.Complete.Stream.V6, completeRequest(prompt, profile, prefix, suffix, parameters))
            val events = flow<ContinuousSSEEvent> { lines.collect(CompleteSseParseCollector<Any?>(this as FlowCollector<Any?>, LlmAPI.Complete.Stream.V6.LLMData.serializer() as KSerializer<Any?>, cloud.json)) }
            val data = LlmAPIClientV6CompleteInlinedReceiveContinuousSSEDefaultClosure3(events, ContinuousSSEEvent)
            return flow { data.collect(CompleteStreamMapCollector<Any?>(this)) }
        }
    }

    inner class V7 {
        fun chat(promptID: LLMPromptID, profileID: LLMProfileID, chat: LLMChat, attributes: Attributes = Attributes.empty): Flow<LLMStreamData> {
            val lines = cloud.receiveLines(LlmAPI.Chat.Stream.V7, chatRequest(promptID, profileID, chat, attributes))
            // The V7 and V8 pipelines use their own collector and closure classes; each version's
            // stage classes belong to that version and are not shared.
            val events = flow<Any?> { lines.collect(LlmAPIClientV7ChatReceiveContinuousSSEV2Collector(this, LlmAPI.Chat.Stream.V7.LLMData.serializer(), cloud.json)) }
            val data = LlmAPIClientV7ChatInlinedReceiveContinuousSSEV2DefaultClosure3(events, ContinuousSSEEvent)
            return flow { data.collect(LlmAPIClientV7ChatMapCollector(this)) }
        }

        fun complete(prompt: LLMPromptID, profile: LLMProfileID, prefix: String, suffix: String? = null, parameters: Attributes = Attributes.empty): Flow<LLMStreamData> {
            val lines = cloud.receiveLines(LlmAPI.Complete.Stream.V7, completeRequest(prompt, profile, prefix, suffix, parameters))
            val events = flow<ContinuousSSEEvent> { lines.collect(CompleteV7SseParseCollector(this as FlowCollector<Any?>, LlmAPI.Complete.Stream.V7.LLMData.serializer(), cloud.json)) }
            val data = LlmAPIClientV7CompleteInlinedReceiveContinuousSSEV2DefaultClosure3(events, ContinuousSSEEvent)
            return flow { data.collect(CompleteV7StreamMapCollector(this)) }
        }
    }

    inner class V8 {
        fun chat(promptID: LLMPromptID, profileID: LLMProfileID, chat: LLMChat, attributes: Attributes = Attributes.empty): Flow<LLMStreamData> {
            val lines = cloud.receiveLines(LlmAPI.Chat.Stream.V8, chatRequest(promptID, profileID, chat, attributes))
            val events = flow<ContinuousSSEEvent> { lines.collect(LlmAPIClientV8ChatParseCollector(this as FlowCollector<Any?>, LlmAPI.Chat.Stream.V8.LLMData.serializer(), cloud.json)) }
            val data = LlmAPIClientV8ChatInlinedReceiveContinuousSSEV2DefaultClosure3(events, ContinuousSSEEvent)
            return flow { data.collect(LlmAPIClientV8ChatMapCollector(this)) }
        }

        fun complete(prompt: LLMPromptID, profile: LLMProfileID, prefix: String, suffix: String? = null, parameters: Attributes = Attributes.empty): Flow<LLMStreamData> {
            val lines = cloud.receiveLines(LlmAPI.Complete.Stream.V8, completeRequest(prompt, profile, prefix, suffix, parameters))
            val events = flow<ContinuousSSEEvent> { lines.collect(V8CompleteSseCollector(this, LlmAPI.Complete.Stream.V8.LLMData.serializer(), cloud.json)) }
            val data = LlmAPIClientV8CompleteInlinedReceiveContinuousSSEV2DefaultClosure3(events, ContinuousSSEEvent)
            return flow { data.collect(V8CompleteMapCollector(this)) }
        }
    }

    /** The completion of the oldest protocol: each item is the whole completion so far. */
    fun complete(prompt: LLMPromptID, profile: LLMProfileID, prefix: String, suffix: String? = null, parameters: Attributes = Attributes.empty): Flow<String> {
        // Uses the V3 endpoint, whose frames are plain Response objects rather than an LLMData
        // hierarchy.
        val lines = cloud.receiveLines(LlmAPI.Complete.Stream.V3, completeRequest(prompt, profile, prefix, suffix, parameters))
        val events = flow<ContinuousSSEEvent> { lines.collect(LlmAPIClientCompleteSseStringCollector(this, LlmAPI.Complete.Stream.V3.Response.serializer(), cloud.json)) }
        // Unlike in the versioned methods, the middle stage here is a flow builder with a typed
        // Response output, and the last stage emits into the Flow<String> this method returns.
        val responses = flow<LlmAPI.Complete.Stream.V3.Response> { events.collect(LlmAPIClientCompleteSseCollector(this, ContinuousSSEEvent)) }
        return flow { responses.collect(LlmAPIClientCompleteMapCollector(this)) }
    }

    /** A chat whose messages may hold media. */
    fun multiModalChat(prompt: LLMPromptID, profile: LLMProfileID, chat: LLMChat, parameters: Attributes = Attributes.empty): Flow<LlmAPI.MultiModalChat.V1.LLMData> {
        // The frames are parsed inline with ContinuousSSEEvent.parseV2 rather than by a collector
        // class, and they are not mapped to LLMStreamData: callers get this endpoint's own LLMData
        // objects.
        val events = cloud.receiveLines(LlmAPI.MultiModalChat.V1, chatRequest(prompt, profile, chat, parameters))
        val parsed = flow<ContinuousSSEEvent> { events.collect { emit(ContinuousSSEEvent.parseV2(it, LlmAPI.MultiModalChat.V1.LLMData.serializer(), cloud.json)) } }
        return LlmAPIClientMultiModalChatInlinedReceiveContinuousSSEDefaultClosure3(parsed, ContinuousSSEEvent)
    }
}
