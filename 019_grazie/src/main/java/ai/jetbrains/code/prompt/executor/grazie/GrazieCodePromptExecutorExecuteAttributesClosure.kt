/*
 * Builds the request attributes for a prompt execution: it converts each tool descriptor to an
 * LLMTool, writes the list as a JSON string under the tools parameter key, and turns on automatic
 * tool choice.
 */
package ai.jetbrains.code.prompt.executor.grazie

import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.utils.attributes.AttributesBuilder
import ai.grazie.utils.json.JSON
import ai.jetbrains.code.prompt.executor.grazie.converters.toLLMTool
import kotlinx.serialization.serializer

/**
 * Implements the function type, so an instance can be passed directly wherever an
 * attributes-builder lambda is expected.
 */
internal class GrazieCodePromptExecutorExecuteAttributesClosure(private val tools: List<ToolDescriptor>) : (AttributesBuilder) -> Unit {
    override fun invoke(builder: AttributesBuilder) {
        with(builder) {
            // An empty list writes neither the tools JSON nor the tool-choice flag, so the builder
            // is left unchanged.
            tools.takeIf { tools -> tools.isNotEmpty() }?.let {
                json(
                    LLMParameters.tools.fqdn,
                    JSON.Default.string(
                        serializer<List<LLMTool>>(),
                        it.map { tool -> tool.toLLMTool() }
                    )
                )
                // Always set tool choice to auto when tools are given
                bool(LLMParameters.ToolChoice.auto.fqdn, true)
            }
        }
    }
}
