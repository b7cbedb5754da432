package ai.jetbrains.code.prompt.llmcache

import ai.jetbrains.code.prompt.dsl.Prompt

/**
 * Defines a strategy for managing prompt caching.
 * This interface is used to determine how prompts and tool details
 * are cached during interactions, allowing optimization of performance and resource usage.
 */
public sealed interface PromptCachingStrategy {

    /**
     * Determines the caching points for a given state, including the current prompt and tool details.
     * These points indicate where caching should be applied to optimize resource usage or performance.
     *
     * @param prompt The current prompt that provides the context for caching evaluation.
     * @param toolsIds An optional list of tool IDs involved in the current state, used to refine the caching points.
     * @return An instance of CachePoints containing the indices within the prompt and tools that should be cached.
     */
    public suspend fun getCachePoints(
        prompt: Prompt,
        toolsIds: List<String> = emptyList()
    ): CachePoints

    /**
     * Represents a caching strategy that does not retain any state or information.
     * This marker interface is used to indicate stateless behavior in implementations
     * of prompt caching mechanisms. Stateless strategies do not store or reliance on
     * previously processed data.
     */
    public interface Stateless : PromptCachingStrategy

    /**
     * Represents a marker interface for implementing caching strategies that maintain state or remember information.
     * Stateful strategies are designed to retain and utilize historical data or context during their operation.
     */
    public interface Stateful : PromptCachingStrategy
}
