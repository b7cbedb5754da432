/*
 * Maps each chat message role to a lowercase string, and turns roles into sets of those strings.
 */
package ai.grazie.model.llm.chat

import kotlinx.serialization.Serializable

@Serializable
public enum class LLMChatRole(public val role: String) {
    System("system"),
    Assistant("assistant"),
    User("user"),
    Function("function"),
    Tool("tool");

    public companion object {
        public val allNames: Set<String> = values().map { it.role }.toSet()

        /**
         * Duplicate roles in the list collapse to one entry, since the result is a set.
         */
        public fun List<LLMChatRole>.names(): Set<String> = map { it.role }.toSet()
    }
}
