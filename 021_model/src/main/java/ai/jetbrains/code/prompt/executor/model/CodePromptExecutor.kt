package ai.jetbrains.code.prompt.executor.model

import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.message.Message
import kotlinx.coroutines.flow.Flow

/**
 * CodePromptExecutor is an interface that represents a class capable of executing code prompts.
 */
interface CodePromptExecutor {
    /**
     * Executes the given prompt without using tools.
     *
     * @param prompt The prompt to be executed.
     * @return The content of the first response returned for the prompt.
     */
    suspend fun execute(prompt: Prompt): String? {
        // Passes no tools and keeps only the first response, discarding the rest; first() throws
        // NoSuchElementException if the executor returns an empty list, rather than returning
        // null.
        return execute(prompt, emptyList()).first().content
    }

    /**
     * Executes the given prompt with the specified list of tools.
     *
     * @param prompt The prompt to be executed, containing the instructions for the model.
     * @param tools A list of tool descriptors that may be used during the execution of the prompt.
     * @return The list of responses produced by the execution.
     */
    suspend fun execute(prompt: Prompt, tools: List<ToolDescriptor>): List<Message.Response>

    /** The text of the answer as it streams. */
    suspend fun executeStreaming(prompt: Prompt): Flow<String>

    /** The quota as the last answer reported it; null before any. */
    suspend fun quota(): Quota? = null

    /** Credits: [current] balance, [spent] by this executor, [maximum] of the quota. */
    data class Quota(val current: Double, val spent: Double, val maximum: Double)
}
