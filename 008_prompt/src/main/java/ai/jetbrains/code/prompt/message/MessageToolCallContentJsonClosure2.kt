/*
 * Reparses the tool call's content on every call; throws unless it is well-formed JSON with an
 * object at top.
 */
package ai.jetbrains.code.prompt.message

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

internal class MessageToolCallContentJsonClosure2(val call: Message.Tool.Call) : () -> JsonObject {
    override fun invoke(): JsonObject = Json.parseToJsonElement(call.content).jsonObject
}
