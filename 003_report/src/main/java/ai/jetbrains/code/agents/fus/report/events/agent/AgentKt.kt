/*
 * Holds the agent name pattern shared by both agent events.
 */
@file:JvmName("AgentKt")

package ai.jetbrains.code.agents.fus.report.events.agent

const val AGENT_NAME_REGEXP = "[a-zA-Z0-9]([-a-zA-Z0-9]{5,19})"
