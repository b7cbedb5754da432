/*
 * Returns a new serializer for the ToolChoice.Required singleton; nothing is encoded, and decoding
 * hands back the same object instance.
 */
package ai.jetbrains.code.prompt.params

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer

internal object LLMParamsToolChoiceRequiredClosure : () -> KSerializer<*> {
    override fun invoke() = ObjectSerializer<LLMParams.ToolChoice.Required>("ai.jetbrains.code.prompt.params.LLMParams.ToolChoice.Required", LLMParams.ToolChoice.Required, emptyArray())
}
