/*
 * Serializable parameters for the text-ai-agent task, holding just the input text.
 */
package ai.grazie.gen.tasks.text.aiAgent

import kotlinx.serialization.Serializable

@Serializable
data class TextAiAgentTaskParams(val text: String)
