/*
 * Models tool exchanges as serializable messages: a Call is a response message and a Result a
 * request message, both always carrying the Tool role.
 */
package ai.jetbrains.code.prompt

import kotlinx.serialization.Serializable

@Serializable
public sealed interface ToolMessage : Message {
    @Serializable
    public data class Call(val tool: String, override val content: String) : ToolMessage, ResponseMessage {
        override val role: MessageRole = MessageRole.Tool
    }

    @Serializable
    public data class Result(val tool: String, override val content: String) : ToolMessage, RequestMessage {
        override val role: MessageRole = MessageRole.Tool
    }
}
