/*
 * Identifies a text task by name and builds calls to it. Nested objects fix the stable "default"
 * tag and a schema whose only attribute is the chat history, which default() fills to produce a
 * TaskCall.
 */
package ai.grazie.model.task.library.text

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.task.exec.OptLLMChatAttr
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.exec.TaskParametersAttributes
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor

@Deprecated(message = "Use TextGenerateChatTitleTask")
public object ResharperTextTitleGeneration : TaskNameDescriptor {
    override val name: TaskName = TaskName("resharper-text-title-generation")

    public object LLM {
        public object Default : TaskTagDescriptor.Stable {
            override val tag: TaskTag = TaskTag("default")

            public object Schema : TaskSchemaDescriptor {
                public val chat: OptLLMChatAttr = TaskParametersAttributes.Chat.history

                override val all: List<OptLLMChatAttr> = listOf(chat)
            }
        }
    }

    /**
     * Tags the task name with the default tag and stores the given chat under the schema's chat
     * attribute, which is the only parameter set.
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
