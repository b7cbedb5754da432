/*
 * Declares the telemetry schema for a recorder named KOOG. It holds two counter groups, one for
 * agent runs and one for LLM requests, and registers their events. It also registers client data
 * and ids on the recorder. Kotlin runs the property initializers top to bottom and then the init
 * block, which assigns the remaining fields; groups() returns both event groups.
 */
package ai.jetbrains.code.agents.fus.report.events

import ai.jetbrains.code.agents.fus.report.events.agent.AgentFinishedEvent
import ai.jetbrains.code.agents.fus.report.events.agent.AgentStartedEvent
import ai.jetbrains.code.agents.fus.report.events.agent.LLMRequestEvent
import ai.jetbrains.code.agents.fus.report.events.client.OSEvent
import ai.jetbrains.code.agents.fus.report.events.id.IntelliJIds
import ai.jetbrains.code.agents.fus.report.events.id.ProductIds
import ai.jetbrains.code.agents.fus.report.events.id.extractLibraryVersion
import ai.koog.agents.core.agent.AIAgent
import com.jetbrains.fus.reporting.model.lion4.FusRecorder
import com.jetbrains.fus.reporting.schema.EventField
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.fus.reporting.schema.RecorderDefinition
import com.jetbrains.fus.reporting.schema.VarargEventId

/**
 * recorderVersion goes only into the FusRecorder; both group versions stay fixed at 2.
 */
internal class FusEventsDefinitions(recorderVersion: Int = 2) {
    val saltRevisionId: EventField<String>

    val deviceIdId: EventField<String?>

    val os: EventField<String>

    val codeEngineVersion: EventField<String>

    val koogVersion: EventField<String>

    val machineId: EventField<String>

    val projectId: EventField<String?>

    /**
     * Must stay declared above the init block, which registers through it; initializers run in
     * declaration order.
     */
    val recorder: RecorderDefinition = RecorderDefinition(FusRecorder("KOOG", recorderVersion))

    val agentGroup: EventLogGroup = EventLogGroup(name = "koog.agent", version = 2, EventLogGroup.Type.COUNTER)

    /**
     * Both agent events are registered in agentGroup, while the LLM request event goes to
     * llmGroup.
     */
    val agentStartedEvent: VarargEventId<AgentStartedEvent> =
        agentGroup.registerEvent("agent.started", ::AgentStartedEvent, "Execution of agent was started")

    val agentFinishedEvent: VarargEventId<AgentFinishedEvent> =
        agentGroup.registerEvent("agent.finished", ::AgentFinishedEvent, "Execution of agent was finished")

    val llmGroup: EventLogGroup = EventLogGroup(name = "koog.llm", version = 2, EventLogGroup.Type.COUNTER)

    val llmRequestEvent: VarargEventId<LLMRequestEvent> =
        llmGroup.registerEvent("llm.request", ::LLMRequestEvent, "LLM request was sent")

    init {
        // The version is read from the library that holds this class; when extractLibraryVersion
        // returns null the value falls back to "dev".
        codeEngineVersion = recorder.registerClientData(ProductIds.codeEngineVersion, true) {
            extractLibraryVersion(javaClass) ?: "dev"
        }
        // Same "dev" fallback, but the version is read from the library that holds AIAgent.
        koogVersion = recorder.registerClientData(ProductIds.koogVersion, true) {
            extractLibraryVersion(AIAgent::class.java) ?: "dev"
        }

        machineId = recorder.registerId(IntelliJIds.machineId, false)
        saltRevisionId = recorder.registerClientData(IntelliJIds.systemIdRevision, false)
        deviceIdId = recorder.registerId(IntelliJIds.deviceId, false)

        projectId = recorder.registerId(IntelliJIds.projectId, false)

        // Unlike the two version fields, os is registered without a value provider here.
        os = recorder.registerClientData(OSEvent.id, true)
    }

    /**
     * Returns only the two groups declared above, so a new group must be added here as well.
     */
    fun groups(): List<EventLogGroup> {
        return listOf(
            agentGroup,
            llmGroup,
        )
    }
}
