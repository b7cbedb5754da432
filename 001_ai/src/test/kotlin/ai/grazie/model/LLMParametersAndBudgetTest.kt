/*
 * Checks `validateParameters` on a parameter definition that supports six chat keys, against a
 * profile limited to 100 output tokens. Every rejection must be an
 * `HTTPStatusException.BadRequest` whose message names the broken rule. It also checks budget
 * arithmetic with a token counter that counts space-separated words, under input and output
 * per-token prices.
 */
package ai.grazie.model

import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.llm.definitions.ParameterDefinition
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.utils.attributes.Attributes
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertFailsWith
import kotlin.test.assertEquals
import ai.grazie.model.llm.bdg.LLMBudget
import ai.grazie.model.llm.bdg.LLMChatBudgeting
import ai.grazie.model.llm.bdg.LLMEmbeddingBudgeting
import ai.grazie.model.llm.bdg.pricing.LLMPerTokenPricing
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.utils.mpp.money.Credit

class LLMParametersAndBudgetTest {
    /**
     * Supports length, choice count, tools, functions and both tool-choice keys. Temperature is
     * left out so that it can be rejected as unsupported.
     */
    private val chat = object : ParameterDefinition {
        override val supportedParameters: Set<Attributes.Key> = setOf(
            LLMParameters.length, LLMParameters.numberOfChoices, LLMParameters.tools, LLMParameters.functions,
            LLMParameters.ToolChoice.auto, LLMParameters.ToolChoice.named,
        )
    }
    private val profile = LLMProfile(LLMProfileID("p"), LLMProfile.Metadata(maxOutputTokens = 100))
    /**
     * Declares a single tool named `search`, which named tool choices are checked against.
     */
    private val tools = Attributes.Value.Json("""[{"name": "search", "description": "d", "parameters": {}}]""")

    /**
     * Folds the pairs into one `Attributes` value and expects validation to throw `BadRequest`. It
     * returns the message, or an empty string if the exception has none.
     */
    private fun rejected(vararg values: Pair<Attributes.Key, Attributes.Value>): String =
        assertFailsWith<HTTPStatusException.BadRequest> {
            chat.validateParameters("c", values.fold(Attributes()) { a, (k, v) -> a.put(k, v) }, profile)
        }.message.orEmpty()

    @Test
    fun `chat parameters are checked against the provider's keys, the profile's limits and each other`() {
        // Accepted: a length exactly at the 100-token limit, together with a named tool choice
        // that matches a declared tool.
        chat.validateParameters("c", Attributes().put(LLMParameters.length, Attributes.Value.Long(100)).put(LLMParameters.tools, tools)
            .put(LLMParameters.ToolChoice.named, Attributes.Value.Text("search")), profile)
        // The message for an unsupported key names that key.
        assertContains(rejected(LLMParameters.temperature to Attributes.Value.Double(0.5)), "llm.parameters.temperature")
        // 101 exceeds the profile's 100 maximum output tokens.
        assertContains(rejected(LLMParameters.length to Attributes.Value.Long(101)), "maximum output tokens")
        // At least one choice is required, so 0 is refused.
        assertContains(rejected(LLMParameters.numberOfChoices to Attributes.Value.Long(0)), "mustn't be smaller than 1")
        // Tools and functions are mutually exclusive.
        assertContains(rejected(LLMParameters.tools to tools, LLMParameters.functions to Attributes.Value.Json("[]")), "must not be used together")
        // Automatic and named tool choice may not be given together.
        assertContains(rejected(LLMParameters.tools to tools, LLMParameters.ToolChoice.auto to Attributes.Value.Bool(true),
            LLMParameters.ToolChoice.named to Attributes.Value.Text("search")), "Only one 'tool-choice'")
        // A named choice must refer to a tool in the tools list.
        assertContains(rejected(LLMParameters.tools to tools, LLMParameters.ToolChoice.named to Attributes.Value.Text("other")), "No tool named 'other'")
    }

    @Test
    fun `a budget prices the counted tokens at the per-token price`() = kotlinx.coroutines.runBlocking {
        // Counts tokens as space-separated words. Only `count` is used here; the other counting
        // methods throw if called.
        val words = object : LLMTokenCounter {
            override suspend fun count(text: String) = text.split(' ').size
            override suspend fun countContextTokens(input: LLMChat, parameters: Attributes) = error("not used")
            override suspend fun countGenerationTokens(input: LLMStreamData) = error("not used")
        }
        val pricing = LLMPerTokenPricing(LLMPerTokenPricing.PerToken(Credit(0.5)), LLMPerTokenPricing.PerToken(Credit(2.0)))
        // Seven words at 0.5 each cost 3.5, so embedding context is priced at the first per-token
        // price.
        assertEquals(LLMBudget(Credit(3.5), 7), LLMEmbeddingBudgeting(pricing, words).context("a b c d e f g"))
        @Suppress("DEPRECATION")
        assertEquals(Credit(10.0), LLMChatBudgeting(pricing, words).estimate(5))
    }
}
