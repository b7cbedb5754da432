/*
 * Validates a chat request's parameter attributes against the keys a provider supports and against
 * a model profile. Implementers supply only the supported key set. validateParameters then checks,
 * in order: unknown keys, output length, choice count, tools versus functions, and tool-choice
 * consistency. Each check goes through requireOrBadRequest with a message.
 */
package ai.grazie.model.llm.definitions

import ai.grazie.model.cloud.exceptions.requireOrBadRequest
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.utils.functionCall
import ai.grazie.model.llm.utils.functions
import ai.grazie.model.llm.utils.length
import ai.grazie.model.llm.utils.numberOfChoices
import ai.grazie.model.llm.utils.toolChoiceAuto
import ai.grazie.model.llm.utils.toolChoiceNamed
import ai.grazie.model.llm.utils.toolChoiceNone
import ai.grazie.model.llm.utils.toolChoiceRequired
import ai.grazie.model.llm.utils.tools
import ai.grazie.utils.attributes.Attributes

public interface ParameterDefinition {
    public val supportedParameters: Set<Attributes.Key>

    public fun validateParameters(name: String, parameters: Attributes, profile: LLMProfile) {
        // Set difference: keys present in the request but not supported; any leftover key fails.
        val unsupportedParameters = parameters.keys.subtract(supportedParameters)
        requireOrBadRequest(unsupportedParameters.isEmpty()) { "Parameters ${unsupportedParameters.map { it.fqdn }} are not supported for chat $name provider" }

        // Checked only when both length and the profile's maxOutputTokens exist; a length equal to
        // the limit passes.
        parameters.length?.let { length ->
            profile.metadata?.maxOutputTokens?.let { modelMaxOutputTokens ->
                requireOrBadRequest(length <= modelMaxOutputTokens) { "Parameter ${LLMParameters.length} is bigger than ${profile.id} maximum output tokens limits: $modelMaxOutputTokens" }
            }
        }

        // A value of 0 is rejected, 1 passes.
        parameters.numberOfChoices?.let { numberOfChoices ->
            requireOrBadRequest(numberOfChoices >= 1L) { "Parameter ${LLMParameters.numberOfChoices} mustn't be smaller than 1" }
        }

        // A present tools list must be non-empty and excludes both functions and functionCall.
        parameters.tools?.let { tools ->
            requireOrBadRequest(tools.isNotEmpty()) { "Parameter ${LLMParameters.tools} must be null or not empty list" }
            requireOrBadRequest(parameters.functions == null) { "Parameter ${LLMParameters.tools} must not be used together with ${LLMParameters.functions}" }
            requireOrBadRequest(parameters.functionCall == null) { "Parameter ${LLMParameters.tools} must not be used together with ${LLMParameters.functionCall}" }
        }

        // Functions together with tools is rejected.
        parameters.functions?.let {
            requireOrBadRequest(parameters.tools == null) { "Parameter ${LLMParameters.functions} must not be used together with ${LLMParameters.tools}" }
        }

        // At most one of the four tool-choice values may be set, e.g. auto plus none gives size 2
        // and fails, while none set passes.
        requireOrBadRequest(
            listOfNotNull(
                parameters.toolChoiceAuto,
                parameters.toolChoiceNone,
                parameters.toolChoiceNamed,
                parameters.toolChoiceRequired
            ).size <= 1
        ) { "Only one 'tool-choice' is allowed" }
        parameters.toolChoiceRequired?.let {
            requireOrBadRequest(parameters.tools != null) { "'tool-choice-required' is only allowed when 'tools' are specified." }
        }
        // A named choice needs tools, and the name must match one tool's name.
        parameters.toolChoiceNamed?.let { toolName ->
            requireOrBadRequest(parameters.tools != null) { "'tool-choice-required' is only allowed when 'tools' are specified." }
            requireOrBadRequest(parameters.tools!!.map { it.name }.contains(toolName)) { "No tool named '$toolName' for 'tool-choice-named' was specified in the 'tools' parameter." }
        }
    }

    public companion object {
        /**
         * Supports no keys, so validateParameters rejects any request carrying parameters.
         */
        public val EMPTY: ParameterDefinition = object : ParameterDefinition {
            override val supportedParameters: Set<Attributes.Key> = emptySet()
        }
    }
}
