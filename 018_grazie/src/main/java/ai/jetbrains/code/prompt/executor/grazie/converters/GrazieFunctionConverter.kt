/*
 * Describes tools to the Grazie chat API. A ToolDescriptor becomes an LLMFunction whose parameters
 * are a JSON Schema object. That object is built by mapping each parameter type to a schema
 * fragment, and the result is then reparsed into Grazie's JSONObject.
 */
package ai.jetbrains.code.prompt.executor.grazie.converters

import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.function.LLMFunctionParameters
import ai.grazie.utils.json.JSONObject
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

public fun ToolDescriptor.toLLMFunction(): LLMFunction =
        LLMFunction(name, description, toLLMFunctionParameters())

private fun ToolDescriptor.toLLMFunctionParameters(): LLMFunctionParameters {
    val properties = mutableMapOf<String, JsonObject>()

    // Required parameters are added first. An optional parameter with the same name replaces that
    // entry, since the map is keyed by name.
    requiredParameters.forEach { param ->
        properties[param.name] = param.type.toolParameterToSchema()
    }

    optionalParameters.forEach { param ->
        properties[param.name] = param.type.toolParameterToSchema()
    }

    val schema = buildJsonObject {
        put("title",JsonPrimitive(name))
        put("description", JsonPrimitive(description))
        put("type", JsonPrimitive("object"))
        put("properties", JsonObject(properties))
        // Only required names go here: for a tool with a required path and an optional limit this
        // is ["path"], while properties holds both.
        put("required", JsonArray(requiredParameters.map { JsonPrimitive(it.name) }))
    }
    // The kotlinx object is serialized to text and parsed again, because LLMFunctionParameters is
    // given Grazie's JSONObject.
    return LLMFunctionParameters(JSONObject(schema.toString()))
}

private fun <T> ToolParameterType<T>.toolParameterToSchema(
    description: String? = null,
    default: T? = null
): JsonObject = buildJsonObject{
    when (this@toolParameterToSchema) {
        is ToolParameterType.String -> put("type", "string")
        is ToolParameterType.Integer -> put("type", "integer")
        is ToolParameterType.Float -> put("type", "number")
        is ToolParameterType.Boolean -> put("type", "boolean")
        is ToolParameterType.Enum -> {
            put("type", "string")
            // The allowed enum values are the names of the entries.
            put("enum", JsonArray(this@toolParameterToSchema.entries.map { JsonPrimitive(it.name) }))
        }

        is ToolParameterType.List -> {
            put("type", "array")
            // Recurses on the item type, so a list of integers gives
            // {"type":"array","items":{"type":"integer"}}.
            put("items", this@toolParameterToSchema.itemsType.toolParameterToSchema())
        }
    }

    if (description != null) {
        put("description", JsonPrimitive(description))
    }

    if (default != null) {
        // Strings, numbers and booleans keep their JSON type; any other default is written as its
        // toString text.
        when (default) {
            is String -> put("default", JsonPrimitive(default as String))
            is Number -> put("default", JsonPrimitive(default as Number))
            is Boolean -> put("default", JsonPrimitive(default as Boolean))
            else -> put("default", JsonPrimitive(default.toString()))
        }
    }
}
