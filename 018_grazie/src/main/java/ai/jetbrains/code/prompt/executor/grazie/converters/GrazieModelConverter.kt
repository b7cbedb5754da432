/*
 * Picks the Grazie profile ID for each supported OpenAI, Google or Anthropic model, and fails fast
 * for any model outside that fixed list.
 */
package ai.jetbrains.code.prompt.executor.grazie.converters

import ai.grazie.model.llm.profile.AnthropicProfileIDs
import ai.grazie.model.llm.profile.GoogleProfileIDs
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import ai.jetbrains.code.prompt.llm.JetBrainsAIModels
import ai.jetbrains.code.prompt.llm.LLModel

/**
 * Matching is by id, so any LLModel carrying one of these ids maps to the same profile; any other
 * id throws IllegalStateException through error().
 */
public fun LLModel.toProfileID(): LLMProfileID = when (this.id) {
    JetBrainsAIModels.OpenAI.o3Mini.id -> OpenAIProfileIDs.Chat.o3Mini
    JetBrainsAIModels.OpenAI.GPT4o.id -> OpenAIProfileIDs.Chat.GPT4o
    JetBrainsAIModels.OpenAI.GPT4oMini.id -> OpenAIProfileIDs.Chat.GPT4oMini
    JetBrainsAIModels.Google.flash2_0.id -> GoogleProfileIDs.Chat.geminiFlash2_0
    JetBrainsAIModels.Google.flashLite2_0.id -> GoogleProfileIDs.Chat.geminiFlashLite2_0
    JetBrainsAIModels.Anthropic.sonnet_3_7.id -> AnthropicProfileIDs.claude_3_7_Sonnet
    JetBrainsAIModels.Anthropic.sonnet_3_5.id -> AnthropicProfileIDs.claude_3_5_Sonnet
    else -> error("Unknown profile ID ${this.id}")
}
