/*
 * Runs a small Koog agent whose usage-statistics feature reports to FusStandIn, then checks which
 * events arrive and what they carry. Each run builds an agent with a one-node strategy and the
 * given feature factory. It runs the agent on "Hello" and returns the received events, with their
 * JSON values reduced to plain strings. The three tests cover a full report with validated and
 * anonymized fields, a start event dropped for a rejected agent name, and a logger whose settings
 * are stored properties.
 */
package ai.jetbrains.code.agents.fus.report

import ai.jetbrains.code.agents.fus.report.events.DynamicDataProvider
import ai.jetbrains.code.agents.fus.report.events.id.ProductCodeProvider
import ai.jetbrains.code.agents.fus.report.feature.FusFeature
import ai.jetbrains.code.agents.fus.report.feature.FusFeatureConfig
import ai.jetbrains.code.agents.fus.report.internals.FusConfig
import ai.jetbrains.code.agents.fus.report.internals.FusLogger
import ai.koog.agents.core.agent.AIAgent
import ai.koog.agents.core.dsl.builder.forwardTo
import ai.koog.agents.core.dsl.builder.strategy
import ai.koog.agents.core.dsl.extension.nodeLLMRequest
import ai.koog.agents.core.dsl.extension.onAssistantMessage
import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.prompt.dsl.ModerationResult
import ai.koog.prompt.dsl.Prompt
import ai.koog.prompt.executor.clients.openai.OpenAIModels
import ai.koog.prompt.executor.model.PromptExecutor
import ai.koog.prompt.llm.LLModel
import ai.koog.prompt.message.Message
import ai.koog.prompt.message.ResponseMetaInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlinx.serialization.json.jsonPrimitive
import stubs.servers.FusStandIn
import java.util.concurrent.Executors
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class FusFeatureTest {
    /**
     * The system property is set while the test instance is built, so
     * FusConfig.launchPeriodicalUpdate finds a configuration URL pointing at this server. The
     * property is JVM-wide and stays set after the test.
     */
    private val fus = FusStandIn().also { System.setProperty(FusConfig.URL_PROPERTY, it.url + FusStandIn.CONFIG_PATH) }

    /**
     * Closes FusStandIn after every test, so each test instance starts with its own server and its
     * own event list.
     */
    @AfterTest
    fun stop() = fus.close()

    /**
     * Every request gets one assistant message "Hi" with 3 input, 2 output and 5 total tokens.
     * These are the counts the first test expects in the llm.request event. Moderation is not
     * supported here and throws.
     */
    private val executor = object : PromptExecutor {
        override suspend fun execute(prompt: Prompt, model: LLModel, tools: List<ToolDescriptor>): List<Message.Response> =
            listOf(Message.Assistant("Hi", ResponseMetaInfo.create(Clock.System, totalTokensCount = 5, inputTokensCount = 3, outputTokensCount = 2)))
        override fun executeStreaming(prompt: Prompt, model: LLModel): Flow<String> = flowOf("Hi")
        override suspend fun moderate(prompt: Prompt, model: LLModel): ModerationResult = throw UnsupportedOperationException()
    }

    /**
     * Gives the logger a fixed product code "QA", build "243.1" and salt. Its settings are
     * getters, so they are computed on each read and are available even while FusLogger's
     * constructor runs.
     */
    private class Fus(scope: CoroutineScope) : FusFeature(scope) {
        override fun fusLogger(config: FusFeatureConfig, cs: CoroutineScope): FusLogger = object : FusLogger(config, cs) {
            override suspend fun getDynamicDataProviders(): List<DynamicDataProvider> = listOf(ProductCodeProvider("QA"))
            override val anonymizationSalt: ByteArray get() = "salt".toByteArray()
            override val productCode: String get() = "QA"
            override val buildNumber: String get() = "243.1"
        }
    }

    /** The same logger with its settings in stored properties, read only after the base class is built. */
    private class StoredFus(scope: CoroutineScope) : FusFeature(scope) {
        override fun fusLogger(config: FusFeatureConfig, cs: CoroutineScope): FusLogger = object : FusLogger(config, cs) {
            override suspend fun getDynamicDataProviders(): List<DynamicDataProvider> = listOf(ProductCodeProvider("QA"))
            override val anonymizationSalt = "salt".toByteArray()
            override val productCode = "QA"
            override val buildNumber = "243.1"
        }
    }

    /**
     * The dispatcher is closed by use once the agent has finished. The feature factory defaults to
     * Fus; the third test passes StoredFus.
     */
    private suspend fun run(agentName: String, feature: (CoroutineScope) -> FusFeature = ::Fus): List<Pair<String, Map<String, String>>> = Executors.newSingleThreadExecutor().asCoroutineDispatcher().use { oneThread ->
        val agent = AIAgent(
            executor = executor,
            llmModel = OpenAIModels.Chat.GPT4o,
            strategy = strategy(agentName) {
                // The strategy is start, then one LLM request, then finish. The condition accepts
                // any assistant message, so the executor's "Hi" ends the run and becomes its
                // result.
                val request by nodeLLMRequest()
                edge(nodeStart forwardTo request)
                edge(request forwardTo nodeFinish onAssistantMessage { true })
            },
            // One thread runs the launched handlers in launch order, so the finish is written before the close sends.
            installFeatures = { install(feature(CoroutineScope(oneThread))) },
        )
        // The agent's result is the assistant text from the executor, so the agent ran end to end
        // before the events are read.
        assertEquals("Hi", agent.run("Hello"))
        // The agent's finish waits for the logger's close, which sent the report.
        fus.events.map { (id, data) -> id to data.mapValues { it.value.jsonPrimitive.content } }
    }

    @Test
    fun `an agent run reports its start, its LLM request and its finish, validated and anonymized`() = runBlocking<Unit> {
        // toMap keeps one entry per event id, the last one received. Comparing the keys therefore
        // checks which events arrived, not how often.
        val events = run("fus-agent").toMap()
        assertEquals(setOf("agent.started", "llm.request", "agent.finished"), events.keys)
        assertEquals("fus-agent", events.getValue("agent.started")["agent_name"])
        // The session id must be exactly 64 lowercase hex characters, so an unhashed id would fail
        // this check.
        assertTrue(Regex("[0-9a-f]{64}").matches(events.getValue("agent.started").getValue("session_id")))
        // filterKeys limits the comparison to these four fields, so other fields the event carries
        // don't affect the test. The numbers 3, 2 and 5 are the executor's token counts.
        assertEquals(mapOf("provider" to "openai", "input_tokens_sent" to "3", "output_tokens_sent" to "2", "total_tokens_sent" to "5"),
            events.getValue("llm.request").filterKeys { it in setOf("provider", "input_tokens_sent", "output_tokens_sent", "total_tokens_sent") })
        assertEquals("Success", events.getValue("agent.finished")["status"])
    }

    @Test
    fun `an agent name outside the allowed pattern skips the start event`() = runBlocking<Unit> {
        // "x" fails the agent-name check, so only agent.started is dropped; the LLM request and
        // the finish are still reported.
        assertEquals(setOf("llm.request", "agent.finished"), run("x").map { it.first }.toSet())
    }

    @Test
    fun `a logger whose settings are stored properties reports the same events`() = runBlocking<Unit> {
        // The same three events arrive when the salt, product code and build are stored properties
        // instead of getters.
        assertEquals(setOf("agent.started", "llm.request", "agent.finished"), run("fus-agent", ::StoredFus).map { it.first }.toSet())
    }
}
