/*
 * Maps a model to its Grazie profile ID by comparing the model's id string against each known
 * JetBrainsAIModels entry, covering OpenAI, Google and Anthropic chat models.
 */
package ai.jetbrains.code.prompt.executor.grazie.converters

import ai.grazie.model.llm.profile.AnthropicProfileIDs
import ai.grazie.model.llm.profile.GoogleProfileIDs
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import ai.jetbrains.code.prompt.llm.JetBrainsAIModels
import ai.jetbrains.code.prompt.llm.LLModel

/**
 * Matching uses the id alone, so two LLModel values with the same id but different capabilities
 * resolve to the same profile. Any id not listed here throws IllegalStateException, with the id in
 * the message.
 */
public fun LLModel.toProfileID(): LLMProfileID = when (id) {
    JetBrainsAIModels.OpenAI.O3Mini.id -> OpenAIProfileIDs.Chat.o3Mini
    JetBrainsAIModels.OpenAI.O3.id -> OpenAIProfileIDs.Chat.o3
    JetBrainsAIModels.OpenAI.O4Mini.id -> OpenAIProfileIDs.Chat.o4Mini

    JetBrainsAIModels.OpenAI.GPT4_1.id -> OpenAIProfileIDs.Chat.GPT4_1
    JetBrainsAIModels.OpenAI.GPT4_1_Mini.id -> OpenAIProfileIDs.Chat.GPT4_1_Mini
    JetBrainsAIModels.OpenAI.GPT4_1_Nano.id -> OpenAIProfileIDs.Chat.GPT4_1_Nano

    JetBrainsAIModels.OpenAI.GPT4o.id -> OpenAIProfileIDs.Chat.GPT4o
    JetBrainsAIModels.OpenAI.GPT4oMini.id -> OpenAIProfileIDs.Chat.GPT4oMini

    JetBrainsAIModels.Google.Flash2_0.id -> GoogleProfileIDs.Chat.geminiFlash2_0
    JetBrainsAIModels.Google.Flash2_5.id -> GoogleProfileIDs.Chat.geminiFlash2_5
    JetBrainsAIModels.Google.Pro2_5.id -> GoogleProfileIDs.Chat.geminiPro2_5
    JetBrainsAIModels.Google.FlashLite2_0.id -> GoogleProfileIDs.Chat.geminiFlashLite2_0

    // Anthropic profiles are read directly from AnthropicProfileIDs rather than from a Chat group
    // as for OpenAI and Google.
    JetBrainsAIModels.Anthropic.Sonnet_3_7.id -> AnthropicProfileIDs.claude_3_7_Sonnet
    JetBrainsAIModels.Anthropic.Sonnet_3_5.id -> AnthropicProfileIDs.claude_3_5_Sonnet

    else -> error("Unknown profile ID $id")
}
