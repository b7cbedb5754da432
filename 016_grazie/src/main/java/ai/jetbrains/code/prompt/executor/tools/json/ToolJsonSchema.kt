/*
 * Builds a JSON schema for a tool's arguments. toJSONSchema writes the object shape and the
 * required list, and asks schemaOf for each parameter's schema. schemaOf maps one parameter type
 * to its schema and calls itself for list items.
 */
package ai.jetbrains.code.prompt.executor.tools.json

import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/** The JSON schema of the tool's arguments: an object with a property a parameter, the required ones listed. */
fun ToolDescriptor.toJSONSchema(): JsonObject = buildJsonObject {
    put("type", "object")
    putJsonObject("properties") {
        (requiredParameters + optionalParameters).forEach { parameter ->
            put(parameter.name, schemaOf(parameter.type, parameter.description))
        }
    }
    // The key is present even when there are no required parameters, as an empty array.
    putJsonArray("required") { requiredParameters.forEach { add(it.name) } }
}

private fun schemaOf(type: ToolParameterType, description: String?): JsonObject = buildJsonObject {
    when (type) {
        ToolParameterType.String -> put("type", "string")
        ToolParameterType.Integer -> put("type", "integer")
        ToolParameterType.Float -> put("type", "number")
        ToolParameterType.Boolean -> put("type", "boolean")
        is ToolParameterType.Enum -> { put("type", "string"); putJsonArray("enum") { type.entries.forEach { add(it) } } }
        is ToolParameterType.List -> { put("type", "array"); put("items", schemaOf(type.itemsType, null)) }
    }
    // Item schemas get no description, because the recursive call passes null: a list of integers
    // gives {"type":"array","items":{"type":"integer"}}.
    description?.let { put("description", it) }
}
