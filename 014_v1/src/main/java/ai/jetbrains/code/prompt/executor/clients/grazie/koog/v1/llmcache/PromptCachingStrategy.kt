package ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1.llmcache

import ai.koog.prompt.Prompt

/**
 * A strategy that is responsible for deciding where the prompt's cache points are.
 */
public interface PromptCachingStrategy {
    /**
     * toolsIds defaults to empty, so a prompt without tools gets tool points only from its size
     * zero.
     */
    public suspend fun getCachePoints(prompt: Prompt, toolsIds: List<String> = emptyList()): CachePoints

    /**
     * Stateful and Stateless add no members; they only tag implementations.
     */
    public interface Stateful : PromptCachingStrategy
    public interface Stateless : PromptCachingStrategy
}
