/*
 * Models chat messages as a sealed, serializable hierarchy, so a when over Message, Request or
 * Response can be exhaustive. Request groups System, User and Tool.Result, and Response groups
 * Assistant and Tool.Call. Each class fixes its own role, so only content, plus id and tool for
 * tool messages, comes from the constructor.
 */
package ai.jetbrains.code.prompt.message

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
sealed interface Message {
    val role: Role
    val content: String

    @Serializable
    sealed interface Request : Message

    @Serializable
    sealed interface Response : Message

    @Serializable
    enum class Role {
        System, User, Assistant, Tool
    }

    @Serializable
    data class System(override val content: String) : Request {
        override val role: Role = Role.System
    }

    @Serializable
    data class User(override val content: String) : Request {
        override val role = Role.User
    }

    @Serializable
    data class Assistant(override val content: String) : Response {
        override val role = Role.Assistant
    }

    /**
     * Tool is a third branch across the Request/Response split: Call is a Response and Result is a
     * Request.
     */
    @Serializable
    sealed interface Tool : Message {
        val id: String?
        val tool: String

        @Serializable
        data class Call(override val id: String?, override val tool: String, override val content: String) : Response, Tool {
            /**
             * Call and Result both report Role.Tool, so telling them apart needs a type check
             * rather than role.
             */
            override val role = Role.Tool

            // Parsed lazily from the raw content on first access
            val contentJson: JsonObject by lazy(MessageToolCallContentJsonClosure2(this))
        }

        @Serializable
        data class Result(override val id: String?, override val tool: String, override val content: String) : Request, Tool {
            override val role = Role.Tool
        }
    }
}
