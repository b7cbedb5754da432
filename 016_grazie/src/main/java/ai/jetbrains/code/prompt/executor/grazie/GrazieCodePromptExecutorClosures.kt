/*
 * Small function objects that only hold the values given to their constructors. Most are message
 * builders: they put a prompt, attributes, responses, a stream or a tool call into a string, but
 * only when invoked. Two map a streamed text part to its content. One is a predicate that decides
 * which failures allow a retry. The last is a suspending call that runs one chat on the gateway
 * client and gathers its stream into a list.
 */
package ai.jetbrains.code.prompt.executor.grazie

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.message.Message
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList

/**
 * The prompt goes into the text through its toString, and only when invoke is called.
 */
internal class GrazieCodePromptExecutorExecuteClosure2(private val prompt: Prompt) : () -> String {
    override fun invoke(): String = "Executing LLM call (prompt: $prompt)"
}

internal class GrazieCodePromptExecutorExecuteClosure3(private val text: String) : () -> String {
    override fun invoke(): String = "LLM response: $text"
}

internal class GrazieCodePromptExecutorExecuteClosure5(private val attributes: Attributes) : () -> String {
    override fun invoke(): String = "Executing LLM call with tools (attributes: $attributes)"
}

internal class GrazieCodePromptExecutorExecuteClosure6(private val responses: List<Message.Response>) : () -> String {
    override fun invoke(): String = "LLM response: $responses"
}

/** The text of a streamed part. */
internal object GrazieCodePromptExecutorExecuteResponseClosure : (LLMStreamText) -> String {
    override fun invoke(text: LLMStreamText): String = text.content
}

internal object GrazieCodePromptExecutorExecuteResponseClosure2 : (LLMStreamText) -> String {
    override fun invoke(text: LLMStreamText): String = text.content
}

internal class GrazieCodePromptExecutorExecuteStreamingClosure2(private val prompt: Prompt) : () -> String {
    override fun invoke(): String = "Executing streaming LLM call (prompt: $prompt)"
}

internal class GrazieCodePromptExecutorExecuteStreamingClosure3(private val response: Flow<LLMStreamData>) : () -> String {
    override fun invoke(): String = "Streaming LLM response: $response"
}

/** A call is tried again on too many requests, an I/O failure or a broken event stream. */
internal object GrazieCodePromptExecutorCallClosure2 : (Throwable) -> Boolean {
    /**
     * The checks use is, so subclasses of IOException and ContinuousSSEException count too. Any
     * other throwable, including other HTTPStatusException kinds, gives false.
     */
    override fun invoke(e: Throwable): Boolean = e is HTTPStatusException.TooManyRequests || e is IOException || e is ContinuousSSEException
}

/** One chat call, its whole stream read. */
internal class GrazieCodePromptExecutorCallClosure3(
    private val client: SuspendableAPIGatewayClient,
    private val id: LLMPromptID,
    private val profile: LLMProfileID,
    private val chat: LLMChat,
    private val attributes: Attributes,
) : suspend () -> List<LLMStreamData> {
    /**
     * toList suspends until the chat stream ends, so invoke only ever returns a complete list. A
     * failure partway through is thrown from invoke, and none of the items read so far are
     * returned.
     */
    override suspend fun invoke(): List<LLMStreamData> = client.llm().v8().chat(id, profile, chat, attributes).toList()
}

/**
 * This class and the next put the tool call into their message through its toString.
 */
internal class GrazieCodePromptExecutorFixedClosure1x1(private val call: Message.Tool.Call) : () -> String {
    override fun invoke(): String = "Tool call has empty content, replacing it with {}: $call"
}

internal class GrazieCodePromptExecutorFixedClosure1x2(private val call: Message.Tool.Call) : () -> String {
    override fun invoke(): String = "Tool call content is not closed, appending }: $call"
}
