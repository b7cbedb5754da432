/*
 * Attaches cache points to request attributes. When points are given and the model lists the
 * Caching capability, tool and message indices are wrapped as LLMCachePoint values and stored as a
 * JSON string under LLMParameters.cachePoints. Otherwise the receiver is returned unchanged.
 */
package ai.jetbrains.code.prompt.executor.grazie.cache

import ai.grazie.model.llm.chat.caching.LLMCachePoint
import ai.grazie.model.llm.chat.caching.LLMCachePoints
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import ai.jetbrains.code.prompt.llmcache.CachePoints
import ai.jetbrains.code.prompt.llm.LLMCapability
import ai.jetbrains.code.prompt.llm.LLModel
import kotlinx.serialization.serializer

public fun Attributes.withCachePoints(
    cachePoints: CachePoints?,
    model: LLModel,
): Attributes {
    if (cachePoints != null && LLMCapability.Caching in model.capabilities) {
        val key = LLMParameters.cachePoints
        val tools = cachePoints.tools.map { i -> LLMCachePoint(i) }
        val history = cachePoints.messages.map { i -> LLMCachePoint(i) }
        // The first list is left empty, so only message and tool points are sent.
        val value = LLMCachePoints(emptyList(), history, tools)
        return this.put(key, Attributes.Value.Json(JSON.Default.string(serializer<LLMCachePoints>(), value)))
    }
    return this
}
