/*
 * Outcome of an agent run, sent as the finished event's status.
 */
package ai.jetbrains.code.agents.fus.report.events.agent

enum class AgentFinishStatus {
    Success,
    Error,
}
