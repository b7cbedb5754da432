package ai.jetbrains.code.prompt.llmcache

import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.message.Message

/**
 * A stateless strategy that caches all messages and the last tool ID.
 */
public object CacheAllPromptCachingStrategy : PromptCachingStrategy.Stateless {

    /**
     * Message cache points are the count before any trailing tool calls and the full count, e.g. 5
     * messages ending in 2 calls give [3, 5].
     */
    override suspend fun getCachePoints(
        prompt: Prompt,
        toolsIds: List<String>
    ): CachePoints = CachePoints(
        tools = listOf(toolsIds.size),
        messages = listOf(
            prompt.messages
                .dropLastWhile { it is Message.Tool.Call }
                .size,
            prompt.messages.size
        )
    )
}
