package ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1

import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.prompt.Prompt
import ai.koog.prompt.cache.model.PromptCache
import ai.koog.prompt.dsl.ModerationResult
import ai.koog.prompt.executor.cached.CachedPromptExecutor
import ai.koog.prompt.executor.model.PromptExecutor
import ai.koog.prompt.llm.LLModel
import ai.koog.prompt.message.Message
import ai.koog.prompt.streaming.StreamFrame
import kotlinx.coroutines.flow.Flow

/**
 * A prompt executor that answers from [cache] where it holds the prompt's answer, and otherwise asks
 * [nested] and stores its answer (Koog's [CachedPromptExecutor] does the caching). [nested] stays
 * reachable, so the quota of a wrapped [GraziePromptExecutor] can be read.
 */
public class CachedGraziePromptExecutor(cache: PromptCache, public val nested: PromptExecutor) : PromptExecutor() {
    /**
     * Every call goes through this one wrapper, so nested is only reached when the cache has no
     * answer.
     */
    private val cached = CachedPromptExecutor(cache, nested)

    override suspend fun execute(prompt: Prompt, model: LLModel, tools: List<ToolDescriptor>): Message.Assistant =
        cached.execute(prompt, model, tools)

    /**
     * Streaming goes through the wrapper too; how it uses the cache is up to CachedPromptExecutor.
     */
    override fun executeStreaming(prompt: Prompt, model: LLModel, tools: List<ToolDescriptor>): Flow<StreamFrame> =
        cached.executeStreaming(prompt, model, tools)

    /**
     * Moderation and the model list are passed to the wrapper as well, not straight to nested.
     */
    override suspend fun moderate(prompt: Prompt, model: LLModel): ModerationResult = cached.moderate(prompt, model)

    override suspend fun models(): List<LLModel> = cached.models()

    /**
     * Only the wrapper is closed here; nested stays reachable through the public property.
     */
    override fun close(): Unit = cached.close()
}
