/*
 * Field list of the agent-started event: session id, agent name and start time.
 */
package ai.jetbrains.code.agents.fus.report.events.agent

import com.jetbrains.fus.reporting.schema.EventFields
import com.jetbrains.fus.reporting.schema.FieldListDescription

internal class AgentStartedEvent : FieldListDescription() {
    var sessionId by field(EventFields.AnonymizedId("session_id", "Id of agent run session"))
    /**
     * A name needs 6 to 20 characters, the first one alphanumeric: "my-agent" fits, while "agent"
     * is too short.
     */
    var agentName by field(
        EventFields.StringValidatedByInlineRegexp(
            "agent_name", AGENT_NAME_REGEXP, "Name of the agent (strategy)"
        )
    )
    var startTime by field(EventFields.Long("start_time_s", "Timestamp of the agent start, Unix timestamp in seconds"))
}
