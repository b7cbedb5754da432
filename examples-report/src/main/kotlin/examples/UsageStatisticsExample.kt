// Example: the usage-statistics feature in a Koog 0.4.2 agent. The agent answers the user's input through the
// Ollama stand-in; the feature reports the run to the usage-statistics stand-in, and the events it received are
// printed.
package examples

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
import ai.koog.prompt.executor.llms.SingleLLMPromptExecutor
import ai.koog.prompt.executor.ollama.client.OllamaClient
import ai.koog.prompt.llm.OllamaModels
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import stubs.servers.FusStandIn
import stubs.servers.OllamaStandIn
import java.util.concurrent.Executors

/** The program's usage statistics: its product code, build number, salt and dynamic data. */
private class ExampleFusFeature(scope: CoroutineScope) : FusFeature(scope) {
    /**
     * The logger is built per feature config, on the scope the feature was given.
     */
    override fun fusLogger(config: FusFeatureConfig, cs: CoroutineScope): FusLogger = object : FusLogger(config, cs) {
        // The product code here matches productCode below.
        override suspend fun getDynamicDataProviders(): List<DynamicDataProvider> = listOf(ProductCodeProvider("EX"))
        // toByteArray makes a fresh array on each read, so a caller changing it leaves the salt
        // unchanged.
        override val anonymizationSalt: ByteArray get() = "example-salt".toByteArray()
        override val productCode: String get() = "EX"
        override val buildNumber: String get() = "1.0.0"
    }
}

fun main(args: Array<String>) = runBlocking {
    FusStandIn().use { fus ->
        OllamaStandIn().use { ollama ->
            System.setProperty(FusConfig.URL_PROPERTY, fus.url + FusStandIn.CONFIG_PATH)
            // The feature's handlers run on one thread in launch order, so the finish is logged before the report is sent.
            Executors.newSingleThreadExecutor().asCoroutineDispatcher().use { reporting ->
                val agent = AIAgent(
                    executor = SingleLLMPromptExecutor(OllamaClient(ollama.url)),
                    llmModel = OllamaModels.Meta.LLAMA_3_2,
                    strategy = strategy("example-agent") {
                        // A single LLM request between start and finish.
                        val request by nodeLLMRequest()
                        edge(nodeStart forwardTo request)
                        // Any assistant message finishes the run; no edge takes other results such
                        // as a tool call.
                        edge(request forwardTo nodeFinish onAssistantMessage { true })
                    },
                    installFeatures = { install(ExampleFusFeature(CoroutineScope(reporting))) },
                )
                // Run inside use, so the reporting thread is still open while the run is reported;
                // it shuts when use ends.
                println("answer: " + agent.run(args.joinToString(" ").ifBlank { "Hello" }))
            }
            // Events are read before the usage server closes.
            for ((id, data) in fus.events) println("$id: $data")
        }
    }
}
