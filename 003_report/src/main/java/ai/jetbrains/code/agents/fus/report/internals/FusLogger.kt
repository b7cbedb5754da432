/*
 * Records agent start, agent finish and LLM request events and hands them to a client that writes
 * them out, over one Ktor CIO HTTP client shared by every instance. Subclasses supply the product
 * code, build number, anonymization salt and dynamic data providers, and the config, metadata and
 * client objects are built lazily from these on first use. Each public log method fills event data
 * from the event definitions and calls the private log, which appends provider data and asks the
 * recorder for a log event. start launches periodic config and metadata refreshes once, and close
 * stops the client and cancels those jobs.
 */
package ai.jetbrains.code.agents.fus.report.internals

import ai.jetbrains.code.agents.fus.report.events.DynamicDataProvider
import ai.jetbrains.code.agents.fus.report.events.FusEventsDefinitions
import ai.jetbrains.code.agents.fus.report.events.agent.AgentFinishStatus
import ai.jetbrains.code.agents.fus.report.events.agent.allLLMIds
import ai.jetbrains.code.agents.fus.report.events.agent.allLLMProviderIds
import ai.jetbrains.code.agents.fus.report.events.agent.toFUSid
import ai.jetbrains.code.agents.fus.report.events.agent.toUnknownModelId
import ai.jetbrains.code.agents.fus.report.feature.FusFeatureConfig
import ai.koog.prompt.llm.LLModel
import com.jetbrains.fus.reporting.model.lion4.LogEventAction
import com.jetbrains.fus.reporting.model.lion4.LogEventGroup
import com.jetbrains.fus.reporting.schema.BaseEventId
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.fus.reporting.schema.EventPair
import io.github.oshai.kotlinlogging.KotlinLogging
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class FusLogger(
    featureConfig: FusFeatureConfig,
    cs: CoroutineScope
) {
    /**
     * Companion members exist once per class, so all subclasses and instances share this logger
     * and HTTP client.
     */
    private companion object {
        protected val logger = KotlinLogging.logger {}
        protected val httpClient = HttpClient(CIO)
    }

    private val events = FusEventsDefinitions(featureConfig.recorderVersion)
    /**
     * Lazy because productCode and buildNumber are abstract: a subclass initializes them after
     * this base constructor runs, so eager construction here would read them too early.
     */
    protected val config by lazy { FusConfig(httpClient, productCode, buildNumber) }
    private val metadata by lazy { FusMetadata(httpClient, config) }
    private val client by lazy { FusClient(httpClient, config, metadata, anonymizationSalt, cs) }
    private val options by lazy { FusOptions(config) }

    /**
     * Both jobs stay null until start runs; start checks the config job to decide whether it has
     * already launched.
     */
    private var periodicalConfigUpdateJob: Job? = null
    private var periodicalMetadataUpdateJob: Job? = null


    protected abstract suspend fun getDynamicDataProviders(): List<DynamicDataProvider>
    protected abstract val anonymizationSalt: ByteArray
    protected abstract val productCode: String
    protected abstract val buildNumber: String

    fun CoroutineScope.start() {
        // Both jobs are assigned together, so testing one is enough to make a repeated start
        // launch nothing.
        if (periodicalConfigUpdateJob == null) {
            periodicalConfigUpdateJob = launch(Dispatchers.IO) {
                // The launched coroutine passes its own scope, so cancelling this job also stops
                // the periodic update.
                config.launchPeriodicalUpdate(this)
            }
            periodicalMetadataUpdateJob = launch(Dispatchers.IO) {
                with(metadata) { launchPeriodicalUpdate() }
            }
        }
    }

    /**
     * The job fields are not reset here, so calling start after close launches nothing.
     */
    fun close() {
        client.close()
        periodicalConfigUpdateJob?.cancel()
        periodicalMetadataUpdateJob?.cancel()
    }

    suspend fun logAgentStartedEvent(
        agentSessionId: String,
        agentName: String,
        startTime: Long,
        session: String? = null
    ) {
        logger.debug {
            "Logging agent started event to FUS: " +
                    "agentSessionId=$agentSessionId, agentName=$agentName, startTime=$startTime, session=$session"
        }
        log(
            events.agentStartedEvent,
            events.agentStartedEvent.buildEventData {
                sessionId = agentSessionId
                this.agentName = agentName
                this.startTime = startTime
            },
            session
        )
    }

    suspend fun logAgentFinishedEvent(
        agentSessionId: String,
        agentName: String,
        finishTime: Long,
        status: AgentFinishStatus,
        session: String? = null
    ) {
        logger.debug {
            "Logging agent finished event to FUS: " +
                    "agentSessionId=$agentSessionId, agentName=$agentName, finishTime=$finishTime, status=$status, session=$session"
        }
        log(
            events.agentFinishedEvent,
            events.agentFinishedEvent.buildEventData {
                sessionId = agentSessionId
                this.agentName = agentName
                this.status = status
                this.finishTime = finishTime
            },
            session
        )
    }

    suspend fun logLLMEvent(
        agentSessionId: String,
        llModel: LLModel,
        inputTokensSent: Int,
        outputTokensSent: Int,
        totalTokensSent: Int,
        timestamp: Long,
        session: String? = null
    ) {
        // A provider id outside allLLMProviderIds is reported as "unknown" rather than sent as is.
        val llmProviderId = if (llModel.provider.id in allLLMProviderIds) llModel.provider.id else "unknown"
        // A model whose FUS id is not in allLLMIds is reported through its provider's
        // unknown-model id, so the field only carries listed ids.
        val llModelId  = if (llModel.toFUSid() in allLLMIds) llModel.toFUSid() else llModel.provider.toUnknownModelId()

        logger.debug {
            "Logging LLM event to FUS: " +
                    "agentSessionId=$agentSessionId, llModel=$llModel, inputTokensSent=$inputTokensSent, " +
                    "outputTokensSent=$outputTokensSent, totalTokensSent=$totalTokensSent, timestamp=$timestamp, " +
                    "session=$session llModelId=$llModelId llModelProviderId=$llmProviderId"
        }

        log(
            events.llmRequestEvent,
            events.llmRequestEvent.buildEventData {
                sessionId = agentSessionId
                this.llmProvider = llmProviderId
                this.llmId = llModelId
                this.inputTokensSent = inputTokensSent
                this.outputTokensSent = outputTokensSent
                this.totalTokensSent = totalTokensSent
                this.timestamp = timestamp
            },
            session
        )
    }

    /**
     * Shared path for every public log method: merges dynamic data, builds the event with the
     * current wall-clock time, and writes it.
     */
    private suspend fun log(
        event: BaseEventId,
        data: Map<String, Any?>,
        session: String?,
        dynamicData: List<EventPair<String>> = emptyList(),
    ) {
        val updatedDynamicData = fillDynamicData(dynamicData)

        val logEvent = events.recorder.logEvent(
            productCode,
            false,
            System.currentTimeMillis(),
            buildNumber,
            session?:"",
            LogEventGroup(event.group.id, event.group.version, event.group.type == EventLogGroup.Type.STATE),
            LogEventAction(event.eventId, data.toMutableMap()),
            updatedDynamicData
        )

        client.writeEvent(logEvent)
    }

    /**
     * Returns a copy of the given providers; nothing is added to it.
     */
    private fun addDynamicDataProviders(
        dynamicDataProviders: List<DynamicDataProvider>
    ) = dynamicDataProviders.toMutableList().toList()

    /**
     * Keeps the caller's pairs first, then adds one pair per provider in provider order. For
     * example, two caller pairs and three providers give five pairs. Providers are fetched again
     * for every event.
     */
    private suspend fun fillDynamicData(
        dynamicData: List<EventPair<String>>,
    ): List<EventPair<String>> {
        val updatedDynamicData = dynamicData.toMutableList()
        val dynamicDataProvidersWithExtra = addDynamicDataProviders(getDynamicDataProviders())
        dynamicDataProvidersWithExtra.forEach {
            updatedDynamicData.add(EventPair(it.field, it.data))
        }
        return updatedDynamicData
    }
}
