package ai.jetbrains.code.prompt.executor.ollama.client

import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.MPPLogger
import ai.grazie.utils.mpp.create

object OllamaCustomModelConverters {
    // Thinking block has a specific format, so we need to extract it
    // <think>...</think> ... response ...
    public fun qwq(response: String): String {
        val thinkStart = response.indexOf("<think>")
        val thinkEnd = response.indexOf("</think>")
        // A thinking response
        if (thinkStart != -1 && thinkEnd != -1) {
            logger.info { "Thinking response: ${response.substring(thinkStart, thinkEnd)}" }
            // 8 is the length of "</think>". For "<think>a</think>  hi" this returns "hi".
            return response.substring(thinkEnd + 8).trimStart()
        }
        // Not a thinking response
        return response
    }

    private val logger: MPPLogger = LoggerFactory.create(OllamaCustomModelConverters::class)
}
