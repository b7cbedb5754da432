package ai.grazie.model.task.exec

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.AttributesBuilder

/** An optional chat (such as a chat's history), sent as JSON. */
class OptLLMChatAttr(name: String) : AttributeDescriptor.Serialized<LLMChat>(name, LLMChat.serializer(), optional = true)

/**
 * The extensions live in an object, so callers must import them or bring the object into scope.
 */
object TaskParametersAttributesExt {
    /** Adds [history] as the chat history, where there is one. */
    fun AttributesBuilder.chatHistoryOpt(history: LLMChat?) = add(TaskParametersAttributes.Chat.history, history)
}
