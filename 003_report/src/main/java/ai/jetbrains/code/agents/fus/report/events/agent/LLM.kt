/*
 * Builds the fixed lists of allowed provider and model identifier strings for LLM usage reporting
 * events. A model's id joins its provider id and its own id with a colon. Every provider in the
 * map also gets a "provider:unknown" id, so a model outside its listed models can still be
 * reported with an allowed value. Provider ids are found by reflection over LLMProvider's nested
 * objects, with "unknown" appended.
 */
package ai.jetbrains.code.agents.fus.report.events.agent

import ai.koog.prompt.executor.clients.anthropic.AnthropicModels
import ai.koog.prompt.executor.clients.google.GoogleModels
import ai.koog.prompt.executor.clients.list
import ai.koog.prompt.executor.clients.openai.OpenAIModels
import ai.koog.prompt.executor.clients.openrouter.OpenRouterModels
import ai.koog.prompt.llm.LLMProvider
import ai.koog.prompt.llm.LLMProvider.Alibaba
import ai.koog.prompt.llm.LLMProvider.Anthropic
import ai.koog.prompt.llm.LLMProvider.Google
import ai.koog.prompt.llm.LLMProvider.Meta
import ai.koog.prompt.llm.LLMProvider.Ollama
import ai.koog.prompt.llm.LLMProvider.OpenAI
import ai.koog.prompt.llm.LLMProvider.OpenRouter
import ai.koog.prompt.llm.LLModel

const val UNKNOWN_ID = "unknown"

/**
 * Providers with an empty list add only their "provider:unknown" entry to allLLMIds.
 */
val PROVIDER_TO_MODEL_LIST_MAP: Map<LLMProvider, List<LLModel>> = mapOf(
    OpenAI to OpenAIModels.list(),
    Anthropic to AnthropicModels.list(),
    OpenRouter to OpenRouterModels.list(),
    Google to GoogleModels.list(),

    // No model definitions are listed for these providers
    Meta to emptyList(),
    Ollama to emptyList(),
    Alibaba to emptyList()
)

/**
 * For example, a model with id "m" from provider "p" becomes "p:m".
 */
fun LLModel.toFUSid() = "${provider.id}:${id}"
fun LLMProvider.toUnknownModelId() = "$id:$UNKNOWN_ID"

val allLLMIds: List<String> = buildList {
    PROVIDER_TO_MODEL_LIST_MAP.forEach { (provider, modelList) ->
        addAll(modelList.map { model -> model.toFUSid() })
        add(provider.toUnknownModelId())
    }
}

/**
 * Only nested classes that are LLMProvider object singletons yield an id; any other nested class
 * gives null and is dropped.
 */
val allLLMProviderIds =
    LLMProvider::class.nestedClasses.mapNotNull {
        (it.objectInstance as? LLMProvider)?.id
    }.plus(UNKNOWN_ID)
