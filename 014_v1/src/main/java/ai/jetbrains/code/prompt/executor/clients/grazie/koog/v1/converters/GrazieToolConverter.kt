/*
 * Turns a tool descriptor into a Grazie tool, using the OpenAI-compatible schema generator to
 * build the parameter JSON object.
 */
package ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1.converters

import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.utils.json.JSONObject
import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.prompt.executor.clients.openai.base.OpenAICompatibleToolDescriptorSchemaGenerator

/**
 * A single generator instance is shared by every conversion in this file.
 */
private val toolGenerator = OpenAICompatibleToolDescriptorSchemaGenerator()

internal fun ToolDescriptor.toLLMTool(): LLMTool {
    return LLMTool(
        name = name,
        description = description,
        parameters = LLMTool.Parameters(JSONObject(toolGenerator.generate(this))),
    )
}
