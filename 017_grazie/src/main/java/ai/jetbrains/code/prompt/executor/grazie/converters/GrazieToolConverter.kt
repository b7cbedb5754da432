/*
 * Converts a tool descriptor into a Grazie LLMTool. It keeps the name and description and wraps
 * the descriptor's JSON schema, built by toJSONSchema, as the parameter object.
 */
package ai.jetbrains.code.prompt.executor.grazie.converters

import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.utils.json.JSONObject
import ai.jetbrains.code.prompt.executor.tools.json.toJSONSchema

public fun ToolDescriptor.toLLMTool(): LLMTool {
    return LLMTool(
        name,
        description,
        LLMTool.Parameters(
            JSONObject(
                this.toJSONSchema()
            )
        )
    )
}
