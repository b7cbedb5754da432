/*
 * Entry points of the prompt DSL: one builds a new Prompt from a model, an id and a parameter
 * block, and the other extends an existing Prompt.
 */
package ai.jetbrains.code.prompt

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID

/**
 * params defaults to an empty block, so LLMParams.Builder's own defaults apply.
 */
@PromptDSL
fun prompt(llm: LLMProfileID, id: LLMPromptID, params: LLMParams.Builder.() -> Unit = {}, build: PromptBuilder.() -> Unit): Prompt =
    Prompt.build(llm, id, LLMParams.Builder().apply(params).build(), build)

fun prompt(existing: Prompt, build: PromptBuilder.() -> Unit): Prompt =
    Prompt.build(existing, build)
