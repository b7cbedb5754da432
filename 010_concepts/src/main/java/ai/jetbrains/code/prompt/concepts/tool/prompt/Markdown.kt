/*
 * Renders a tool descriptor as a Markdown section: an h3 heading with the name, the description,
 * then h4 sections for required and optional parameters. Each parameter becomes one line of the
 * form bold name, type in parentheses, colon and description. A parameter section is left out when
 * its list is empty.
 */
package ai.jetbrains.code.prompt.concepts.tool.prompt

import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.grazie.code.prompt.markdown.MarkdownContentBuilder

fun MarkdownContentBuilder.tool(tool: ToolDescriptor) {
    h3(tool.name)
    +tool.description

    if (tool.requiredParameters.isNotEmpty()) {
        newline()
        h4("Required Parameters")
        tool.requiredParameters.forEach { parameter(it) }
    }

    if (tool.optionalParameters.isNotEmpty()) {
        newline()
        h4("Optional Parameters")
        tool.optionalParameters.forEach { parameter(it) }
    }
}

private fun MarkdownContentBuilder.parameter(param: ToolParameterDescriptor) {
    line {
        bold(param.name).space().text("(${typeToString(param.type)})")
        colon().space().text(param.description)
    }
}

/**
 * List types recurse on their item type, so a list of lists of integers reads "array of array of
 * integer".
 */
private fun typeToString(type: ToolParameterType): String =
    when (type) {
        is ToolParameterType.String -> "string"
        is ToolParameterType.List -> "array of ${typeToString(type.itemsType)}"
        is ToolParameterType.Boolean -> "boolean"
        is ToolParameterType.Enum -> "enum"
        is ToolParameterType.Float -> "float"
        is ToolParameterType.Integer -> "integer"
    }
