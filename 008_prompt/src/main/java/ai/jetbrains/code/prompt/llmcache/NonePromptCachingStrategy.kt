package ai.jetbrains.code.prompt.llmcache

import ai.jetbrains.code.prompt.dsl.Prompt

/**
 * A stateless strategy that does not perform any caching.
 */
public object NonePromptCachingStrategy : PromptCachingStrategy.Stateless {
    /**
     * An empty CachePoints marks no tool or message index for caching.
     */
    override suspend fun getCachePoints(
        prompt: Prompt,
        toolsIds: List<String>
    ): CachePoints = CachePoints()
}
