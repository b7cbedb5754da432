/*
 * Returns a new serializer for the ToolChoice.Auto singleton; it encodes no fields, and decoding
 * returns that same instance.
 */
package ai.jetbrains.code.prompt.params

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer

internal object LLMParamsToolChoiceAutoClosure : () -> KSerializer<*> {
    override fun invoke() = ObjectSerializer<LLMParams.ToolChoice.Auto>("ai.jetbrains.code.prompt.params.LLMParams.ToolChoice.Auto", LLMParams.ToolChoice.Auto, emptyArray())
}
