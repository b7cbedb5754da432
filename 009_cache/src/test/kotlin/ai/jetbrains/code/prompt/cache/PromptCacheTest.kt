/*
 * Builds a review prompt with the prompt DSL and checks three things: message order when the
 * prompt is extended, how LLMParams.default merges parameters, and the cache points of the
 * CacheAll and None strategies. It also checks that a cache request's id depends on the prompt's
 * content but not on its caching strategy.
 */
package ai.jetbrains.code.prompt.cache

import ai.jetbrains.code.prompt.dsl.prompt
import ai.jetbrains.code.prompt.llm.JetBrainsAIModels
import ai.jetbrains.code.prompt.llmcache.CacheAllPromptCachingStrategy
import ai.jetbrains.code.prompt.llmcache.CachePoints
import ai.jetbrains.code.prompt.llmcache.NonePromptCachingStrategy
import ai.jetbrains.code.prompt.message.Message
import ai.jetbrains.code.prompt.params.LLMParams
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals

class PromptCacheTest {
    /**
     * The base prompt has five messages: system, user, a tool call and its result joined by
     * "call-1", and an assistant reply.
     */
    private val base = prompt("review", JetBrainsAIModels.OpenAI.GPT4o, LLMParams(temperature = 0.2, caching = CacheAllPromptCachingStrategy)) {
        system("You review code.")
        user("Check this function.")
        tool {
            call("call-1", "read_file", """{"path": "A.kt"}""")
            result("call-1", "read_file", "fun a() = 1")
        }
        assistant("Looks fine.")
    }

    @Test
    fun `the DSL builds the messages in order and extends an existing prompt`() {
        val extended = prompt(base) { user("And this one?") }
        assertEquals(listOf("System", "User", "Tool", "Tool", "Assistant", "User"), extended.messages.map { it.role.name })
        assertEquals(base.params, extended.params)
        // Each parameter the receiver lacks is taken from the argument. Here temperature stays 0.2
        // rather than 0.9, and toolChoice becomes Auto.
        assertEquals(LLMParams(temperature = 0.2, toolChoice = LLMParams.ToolChoice.Auto), LLMParams(temperature = 0.2).default(LLMParams(0.9, toolChoice = LLMParams.ToolChoice.Auto)))
    }

    @Test
    fun `cache points cover the prompt up to its trailing tool calls and all tools, or nothing`() = runBlocking<Unit> {
        val calling = prompt(base) { tool { call("call-2", "read_file", "{}") } }
        // calling has six messages, the last a trailing tool call, and two tools are passed. The
        // expected points are tools [2] and messages [5, 6].
        assertEquals(CachePoints(tools = listOf(2), messages = listOf(5, 6)), CacheAllPromptCachingStrategy.getCachePoints(calling, listOf("read_file", "write_file")))
        // The None strategy yields empty cache points whatever the prompt.
        assertEquals(CachePoints(), NonePromptCachingStrategy.getCachePoints(calling, listOf("read_file")))
    }

    @Test
    fun `a cached request is keyed by the prompt and tools, not by the caching strategy`() {
        val key = CodePromptCacheRequest(base).id
        // caching is @Transient in LLMParams, so swapping the strategy leaves the key unchanged.
        assertEquals(key, CodePromptCacheRequest(base.copy(params = base.params.copy(caching = NonePromptCachingStrategy))).id)
        // An extra user message changes the key.
        assertNotEquals(key, CodePromptCacheRequest(prompt(base) { user("More?") }).id)
        // The key is always 64 characters long.
        assertEquals(64, key.length)
        assertEquals(listOf(Message.Assistant("ok")), CodePromptCachedElement(listOf(Message.Assistant("ok")), CodePromptCacheRequest(base)).response)
    }
}
