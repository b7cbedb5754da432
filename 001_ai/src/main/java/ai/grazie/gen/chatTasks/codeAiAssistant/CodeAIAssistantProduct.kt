/*
 * Wraps a single name string in a data class that kotlinx.serialization can encode and decode.
 */
package ai.grazie.gen.chatTasks.codeAiAssistant

import kotlinx.serialization.Serializable

@Serializable
data class CodeAIAssistantProduct(val name: String)
