package ai.grazie.model.task.library.v2.chat

import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A conversation passed to a chat task, its messages in order. */
@Serializable
data class TasksChat(val messages: List<TasksChatMessage>) {
    /**
     * Keeps messages in the order they are added; build copies them, so adding more later does not
     * change a chat already built.
     */
    class Builder {
        private val messages = mutableListOf<TasksChatMessage>()
        fun message(message: TasksChatMessage) { messages += message }
        fun build(): TasksChat = TasksChat(messages.toList())
    }
}

@Serializable
enum class TasksChatRole {
    /**
     * Each message class fixes its own role with a getter, so the role is not written to the JSON.
     */
    User, Assistant, FunctionCall, FunctionResponse, TaskCall,
}

@Serializable
sealed class TasksChatMessage {
    abstract val role: TasksChatRole
}

/** A call of another task from within the chat. */
@Serializable
@SerialName("task_call_message")
data class TasksChatTaskCallMessage(val taskName: TaskName, val taskTag: TaskTag? = null) : TasksChatMessage() {
    /**
     * Both task-call messages report TaskCall; only their serial names tell them apart in JSON.
     */
    override val role: TasksChatRole get() = TasksChatRole.TaskCall
}

/** A task call with its parameters, of the older chat protocol. */
@Serializable
@SerialName("task_message")
data class TasksChatTaskMessage(val id: TaskID, val parameters: TaskParameters) : TasksChatMessage() {
    override val role: TasksChatRole get() = TasksChatRole.TaskCall
}
