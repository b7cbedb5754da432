/*
 * Describes the "text-grazie-ai-chat" task, which takes a user prompt plus an optional chat
 * history. Both `default` and the older Params class build their parameters under the "llm-basic"
 * tag. `default` fills the Basic Schema descriptors through the task builder. Params writes
 * "userPrompt" as a text attribute and passes the history through
 * TaskParametersAttributesExt.chatHistoryOpt.
 */
package ai.grazie.model.task.library.text

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.exec.TaskParametersAttributes
import ai.grazie.model.task.exec.TaskParametersAttributesExt
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.Serializable

@Deprecated("Replace with V2 task descriptor")
public object TextGrazieAIChatTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-grazie-ai-chat")

    public object LLM {
        public object Basic : TaskTagDescriptor.Stable {
            override val tag: TaskTag = TaskTag("llm-basic")

            public object Schema : TaskSchemaDescriptor {
                val userPrompt = AttributeDescriptor.Text("userPrompt")
                // The history descriptor is the same shared one that TextGenerateChatTitleTask
                // uses, so both tasks store chat history under one attribute definition.
                val history = TaskParametersAttributes.Chat.history

                override val all = listOf(userPrompt, history)
            }

            @Deprecated("Use schema with task builder")
            @Serializable(with = TaskParameters.Serializer::class)
            public class Params(public val userPrompt: String, public val history: LLMChat? = null) : TaskParameters() {
                override val attributes: Attributes = Attributes.build {
                    text("userPrompt", userPrompt)
                    with(TaskParametersAttributesExt) {
                        // `history` may be null here, and it is handed to chatHistoryOpt as it is.
                        chatHistoryOpt(history)
                    }
                }
            }
        }
    }

    /**
     * When `history` is omitted it defaults to null, and that null is passed straight to `add` for
     * the history descriptor. The prompt is always set, so default("Hi") yields a call tagged
     * "llm-basic" with userPrompt="Hi" and a null history.
     */
    public fun default(userPrompt: String, history: LLMChat? = null): TaskCall {
        return TaskCall(
            name.tag(LLM.Basic.tag),
            TaskParameters.build {
                add(LLM.Basic.Schema.userPrompt, userPrompt)
                add(LLM.Basic.Schema.history, history)
            }
        )
    }
}
