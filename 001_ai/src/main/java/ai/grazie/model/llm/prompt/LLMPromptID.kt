package ai.grazie.model.llm.prompt

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

/** Names the prompt a request is made for (used for accounting and logs). */
@Serializable
@JvmInline
value class LLMPromptID(val id: String) {
    /**
     * Prints as the bare id, with no class name around it.
     */
    override fun toString(): String = id
}
