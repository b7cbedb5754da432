/*
 * Gives every prompt a CachePoints with no tool or message indexes.
 */
package ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1.llmcache

import ai.koog.prompt.Prompt

// Do not cache
internal object NonePromptCachingStrategy : PromptCachingStrategy.Stateless {
    override suspend fun getCachePoints(prompt: Prompt, toolsIds: List<String>): CachePoints {
        // The constructor's defaults make both lists empty, whatever tools are passed.
        return CachePoints()
    }
}
