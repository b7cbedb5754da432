package ai.grazie.model.task.library.v2.chat

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("function_call_message")
// Function call request holding the name of the function and its content.
data class TasksChatFunctionCallMessage(
    val functionName: String,
    val content: String,
) : TasksChatMessage() {
    /**
     * Role is fixed in the body, not the constructor, so kotlinx.serialization skips it and the
     * "function_call_message" name tells the type.
     */
    override val role: TasksChatRole = TasksChatRole.FunctionCall
}
