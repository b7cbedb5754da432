/*
 * Returns a new serializer for the ToolChoice.None singleton, which writes no fields and always
 * decodes to that one instance.
 */
package ai.jetbrains.code.prompt.params

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer

internal object LLMParamsToolChoiceNoneClosure : () -> KSerializer<*> {
    override fun invoke() = ObjectSerializer<LLMParams.ToolChoice.None>("ai.jetbrains.code.prompt.params.LLMParams.ToolChoice.None", LLMParams.ToolChoice.None, emptyArray())
}
