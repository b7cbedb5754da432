/*
 * Groups parameter descriptors in nested objects; Chat.History.key is a deprecated alias for the
 * JSON key of Chat.history.
 */
package ai.grazie.model.task.exec

import ai.grazie.utils.attributes.Attributes

object TaskParametersAttributes {
    object Chat {
        val history: OptLLMChatAttr = OptLLMChatAttr("chat.history")

        object History {
            @Deprecated("In favor of TaskParametersAttributes.Chat.history")
            val key: Attributes.Key.Json = history.key()
        }
    }
}
