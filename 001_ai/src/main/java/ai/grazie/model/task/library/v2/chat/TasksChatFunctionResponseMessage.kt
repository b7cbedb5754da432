/*
 * Chat message carrying a named function's result as a string, serialized under the type name
 * function_response_message.
 */
package ai.grazie.model.task.library.v2.chat

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("function_response_message")
public data class TasksChatFunctionResponseMessage(
  val functionName: String,
  val result: String
): TasksChatMessage() {
  /**
   * Fixed here, so callers cannot choose another role.
   */
  public override val role: TasksChatRole = TasksChatRole.FunctionResponse
}
