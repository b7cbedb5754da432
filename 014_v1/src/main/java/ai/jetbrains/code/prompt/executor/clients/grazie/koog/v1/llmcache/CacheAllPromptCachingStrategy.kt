/*
 * Puts one cache point at the end of the tools list and one at the end of the message list.
 */
package ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1.llmcache

import ai.koog.prompt.Prompt

// Caches all tools and messages
internal object CacheAllPromptCachingStrategy : PromptCachingStrategy.Stateless {
    override suspend fun getCachePoints(prompt: Prompt, toolsIds: List<String>): CachePoints {
        // Each index equals its list's size, so 3 tools and 5 messages give tools [3] and messages
        // [5]; empty lists give [0].
        return CachePoints(
            tools = listOf(toolsIds.size),
            messages = listOf(prompt.messages.size),
        )
    }
}
