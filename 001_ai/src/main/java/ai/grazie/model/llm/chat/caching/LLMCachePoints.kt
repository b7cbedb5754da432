package ai.grazie.model.llm.chat.caching

import kotlinx.serialization.Serializable

/** Where the provider may cache the prompt: after these system messages, messages and tools. */
@Serializable
data class LLMCachePoints(
    val system: List<LLMCachePoint>,
    val messages: List<LLMCachePoint>,
    val tools: List<LLMCachePoint>,
)
