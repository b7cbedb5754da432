/*
 * Collects messages into one private list and turns them into a Prompt. Every text, tool and
 * raw-message method appends to that same list, so call order is message order. build copies the
 * list, so later appends never change a Prompt already built.
 */
package ai.jetbrains.code.prompt

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID

@PromptDSL
class PromptBuilder (
    private val model: LLMProfileID,
    private val id: LLMPromptID,
    val params: LLMParams = LLMParams()
) {
    private val messages = mutableListOf<Message>()

    /**
     * Created once per builder. As an inner class it appends to this builder's list, so tool calls
     * and results interleave with other messages.
     */
    val tool = ToolMessageBuilder()

    fun system(content: String) {
        messages.add(SystemMessage(content))
    }

    /**
     * Builds the text with a fresh TextContentBuilder, then reuses the string overload.
     */
    fun system(init: TextContentBuilder.() -> Unit) {
        system(TextContentBuilder().apply(init).build())
    }

    fun user(content: String) {
        messages.add(UserMessage(content))
    }

    fun user(init: TextContentBuilder.() -> Unit) {
        user(TextContentBuilder().apply(init).build())
    }

    fun assistant(content: String) {
        messages.add(AssistantMessage(content))
    }

    fun assistant(init: TextContentBuilder.() -> Unit) {
        assistant(TextContentBuilder().apply(init).build())
    }

    /**
     * Internal, so code outside the module gets prompts through Prompt.build.
     */
    internal fun build(): Prompt =
        Prompt(messages.toList(), id, model, params)

    fun message(message: Message) {
        messages.add(message)
    }

    fun messages(messages: List<Message>) {
        this.messages.addAll(messages)
    }

    fun tool(init: ToolMessageBuilder.() -> Unit) {
        tool.init()
    }

    inner class ToolMessageBuilder {
        fun call(name: String, parameters: String) {
            messages.add(ToolMessage.Call(name, parameters))
        }

        fun result(name: String, result: String) {
            messages.add(ToolMessage.Result(name, result))
        }
    }

    companion object {
        // Starts a builder pre-filled with an existing prompt's settings and messages
        fun from(prompt: Prompt): PromptBuilder =
            PromptBuilder(prompt.model, prompt.id, prompt.params).apply {
                // Copies the messages into this builder's own list, leaving the source prompt
                // untouched.
                messages.addAll(prompt.messages)
            }
    }
}
