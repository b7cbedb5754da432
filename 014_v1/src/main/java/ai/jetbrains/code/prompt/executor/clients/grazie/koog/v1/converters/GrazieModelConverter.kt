/*
 * Wraps the model's id string, unchanged, in a Grazie profile id.
 */
package ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1.converters

import ai.grazie.model.llm.profile.LLMProfileID
import ai.koog.prompt.llm.LLModel

internal fun LLModel.toLLMProfileID(): LLMProfileID {
    return LLMProfileID(id)
}
