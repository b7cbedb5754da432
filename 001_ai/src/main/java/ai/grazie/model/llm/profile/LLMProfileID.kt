/*
 * Names model profiles with an inline string wrapper and groups known profile ids by provider. As
 * a serializable value class, an LLMProfileID is encoded as its bare string, and toString returns
 * the same string, so it can go straight into text.
 */
package ai.grazie.model.llm.profile

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

/** Names the model profile a request goes to. */
@Serializable
@JvmInline
value class LLMProfileID(val id: String) {
    override fun toString(): String = id
}

/**
 * Each id here is the provider prefix followed by the model name, for example openai-gpt-4o. Chat
 * models nest under Chat.
 */
object OpenAIProfileIDs {
    object Chat {
        val GPT4o = LLMProfileID("openai-gpt-4o")
        val GPT4oMini = LLMProfileID("openai-gpt-4o-mini")
        val GPT4_1 = LLMProfileID("openai-gpt-4.1")
        val GPT4_1_Mini = LLMProfileID("openai-gpt-4.1-mini")
        val GPT4_1_Nano = LLMProfileID("openai-gpt-4.1-nano")
        val o3 = LLMProfileID("openai-o3")
        val o3Mini = LLMProfileID("openai-o3-mini")
        val o4Mini = LLMProfileID("openai-o4-mini")
    }
}

object GoogleProfileIDs {
    object Chat {
        val geminiFlash2_0 = LLMProfileID("google-chat-gemini-flash-2.0")
        val geminiFlashLite2_0 = LLMProfileID("google-chat-gemini-flash-lite-2.0")
        val geminiFlash2_5 = LLMProfileID("google-chat-gemini-flash-2.5")
        val geminiPro2_5 = LLMProfileID("google-chat-gemini-pro-2.5")
    }
}

object AnthropicProfileIDs {
    val claude_3_5_Sonnet = LLMProfileID("anthropic-claude-3.5-sonnet")
    val claude_3_7_Sonnet = LLMProfileID("anthropic-claude-3.7-sonnet")
}
