/*
 * Returns a new polymorphic serializer for sealed LLMParams.ToolChoice, covering its four subtypes
 * so each is written with a type tag and read back as the matching subtype.
 */
package ai.jetbrains.code.prompt.params

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.internal.ObjectSerializer

internal object LLMParamsToolChoiceCompanionClosure : () -> KSerializer<*> {
    /**
     * Subclasses and serializers pair up by position; the three objects use ObjectSerializer, and
     * Named uses its own serializer().
     */
    override fun invoke() = SealedClassSerializer<LLMParams.ToolChoice>("ai.jetbrains.code.prompt.params.LLMParams.ToolChoice", LLMParams.ToolChoice::class, arrayOf(LLMParams.ToolChoice.Auto::class, LLMParams.ToolChoice.Named::class, LLMParams.ToolChoice.None::class, LLMParams.ToolChoice.Required::class), arrayOf<KSerializer<*>>(ObjectSerializer<LLMParams.ToolChoice.Auto>("ai.jetbrains.code.prompt.params.LLMParams.ToolChoice.Auto", LLMParams.ToolChoice.Auto, emptyArray()), LLMParams.ToolChoice.Named.serializer(), ObjectSerializer<LLMParams.ToolChoice.None>("ai.jetbrains.code.prompt.params.LLMParams.ToolChoice.None", LLMParams.ToolChoice.None, emptyArray()), ObjectSerializer<LLMParams.ToolChoice.Required>("ai.jetbrains.code.prompt.params.LLMParams.ToolChoice.Required", LLMParams.ToolChoice.Required, emptyArray())), emptyArray())
}
