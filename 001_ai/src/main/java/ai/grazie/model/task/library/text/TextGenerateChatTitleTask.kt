/*
 * Describes the "text-generate-chat-title" task, whose only input is a chat history. `default`
 * tags the task name with the "default" tag and stores the given LLMChat under the shared
 * chat-history attribute descriptor.
 */
package ai.grazie.model.task.library.text

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.exec.TaskParametersAttributes
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor

@Deprecated("Replace with V2 task descriptor")
public object TextGenerateChatTitleTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-generate-chat-title")

    public object LLM {
        public object Default : TaskTagDescriptor.Stable {
            override val tag: TaskTag = TaskTag("default")

            public object Schema : TaskSchemaDescriptor {
                // The descriptor is reused from TaskParametersAttributes rather than declared
                // here, so its attribute name is whatever that shared descriptor defines.
                val chat = TaskParametersAttributes.Chat.history

                override val all = listOf(chat)
            }
        }
    }

    /**
     * The whole LLMChat is passed to `add` as one attribute value, and the call carries no other
     * parameters.
     */
    public fun default(chat: LLMChat): TaskCall {
        return TaskCall(
            name.tag(LLM.Default.tag),
            TaskParameters.build {
                add(LLM.Default.Schema.chat, chat)
            }
        )
    }
}
