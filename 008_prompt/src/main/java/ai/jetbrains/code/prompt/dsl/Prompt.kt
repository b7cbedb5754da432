package ai.jetbrains.code.prompt.dsl

import ai.jetbrains.code.prompt.PromptDSL
import ai.jetbrains.code.prompt.llm.LLModel
import ai.jetbrains.code.prompt.message.Message
import ai.jetbrains.code.prompt.params.LLMParams
import kotlinx.serialization.Serializable

/** A prompt: its [messages], the [id] it is logged under, the [model] that answers and the [params]. */
@Serializable
data class Prompt(
    val messages: List<Message>,
    val id: String,
    val model: LLModel,
    val params: LLMParams = LLMParams(),
) {
    /** Builds the messages of a prompt. */
    @PromptDSL
    class Builder(private val id: String, private val model: LLModel, private val params: LLMParams, messages: List<Message> = emptyList()) {
        /**
         * A copy, so building on an existing prompt appends after its messages and leaves that
         * prompt unchanged.
         */
        private val messages = messages.toMutableList()

        fun system(content: String) { messages += Message.System(content) }
        fun user(content: String) { messages += Message.User(content) }
        fun assistant(content: String) { messages += Message.Assistant(content) }
        fun message(message: Message) { messages += message }
        /**
         * "this." is needed because the parameter shadows the property.
         */
        fun messages(messages: List<Message>) { this.messages += messages }

        /** Tool calls and their results, each under the id that joins them. */
        fun tool(init: Tool.() -> Unit) = Tool().init()

        /**
         * Inner so that its calls append to this builder's messages.
         */
        inner class Tool {
            // A call and its result share an id to match up; the id may be null.
            fun call(id: String?, tool: String, content: String) { messages += Message.Tool.Call(id, tool, content) }
            fun result(id: String?, tool: String, content: String) { messages += Message.Tool.Result(id, tool, content) }
        }

        /**
         * toList takes a snapshot, so later calls on the builder do not change a prompt already
         * built.
         */
        fun build(): Prompt = Prompt(messages.toList(), id, model, params)
    }
}

/** A prompt for [model] logged under [id], its messages built by [build]. */
fun prompt(id: String, model: LLModel, params: LLMParams = LLMParams(), build: Prompt.Builder.() -> Unit): Prompt =
    Prompt.Builder(id, model, params).apply(build).build()

/** [existing] with the messages [build] adds. */
fun prompt(existing: Prompt, build: Prompt.Builder.() -> Unit): Prompt =
    Prompt.Builder(existing.id, existing.model, existing.params, existing.messages).apply(build).build()
