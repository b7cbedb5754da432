package ai.grazie.model.task.data

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import kotlinx.serialization.Serializable

/** Which prompt and model profile an LLM task ran with. */
@Serializable
data class LlmPromptTaskDebugInfo(val prompt: LLMPromptID, val profile: LLMProfileID)
