/*
 * Describes how LlmPromptTaskDebugInfo is stored as a task metadata attribute: a JSON string under
 * the key "llmPromptTaskDebugInfo", written and read with the default JSON settings.
 */
package ai.grazie.model.task.data

import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.json.JSON

object TaskExecutionMetadataAttributes {
    val llmPromptTaskDebugInfo: AttributeDescriptor.Json<LlmPromptTaskDebugInfo> =
        object : AttributeDescriptor.Json<LlmPromptTaskDebugInfo>("llmPromptTaskDebugInfo", true) {
            override fun toJson(value: LlmPromptTaskDebugInfo): String =
                JSON.Default.string(LlmPromptTaskDebugInfo.serializer(), value)

            // Parsing uses the same serializer and JSON settings as toJson, so the two stay
            // symmetric.
            override fun fromJson(value: String): LlmPromptTaskDebugInfo =
                JSON.Default.parse(LlmPromptTaskDebugInfo.serializer(), value)
        }
}
