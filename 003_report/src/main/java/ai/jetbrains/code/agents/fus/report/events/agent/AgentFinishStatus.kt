package ai.jetbrains.code.agents.fus.report.events.agent

/**
 * Its toString names are what the finish status field reports.
 */
internal enum class AgentFinishStatus {
    Success,
    Error,
}
