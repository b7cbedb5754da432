/*
 * Field list of the agent-finished event: session id, status, agent name and finish time, each set
 * through a delegated property.
 */
package ai.jetbrains.code.agents.fus.report.events.agent

import com.jetbrains.fus.reporting.schema.EnumEventField
import com.jetbrains.fus.reporting.schema.EventFields
import com.jetbrains.fus.reporting.schema.FieldListDescription

internal class AgentFinishedEvent : FieldListDescription() {
    var sessionId by field(EventFields.AnonymizedId("session_id", "Id of agent run session"))
    /**
     * The status is written as the enum's toString, so as Success or Error.
     */
    var status by field(
        EnumEventField(
            "status",
            "Status of the agent execution",
            AgentFinishStatus::class.java,
            { v -> v.toString() })
    )
    /**
     * Uses the same name pattern as the started event, but passes no description.
     */
    var agentName by field(
        EventFields.StringValidatedByInlineRegexp(
            "agent_name",
            AGENT_NAME_REGEXP,
        )
    )
    var finishTime by field(EventFields.Long("finish_time_s", "Timestamp of the agent finish, Unix timestamp in seconds"))
}
