/*
 * Turns request parameters into Grazie attributes for a single model. The closure writes
 * temperature, speculative predicted output and a JSON response format into an AttributesBuilder.
 * Each value is written only when it is set and the model lists the matching capability; any other
 * value is skipped without error.
 */
package ai.jetbrains.code.prompt.executor.grazie.converters

import ai.grazie.model.llm.chat.response.LLMResponseFormat
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.utils.attributes.AttributesBuilder
import ai.grazie.utils.json.JSON
import ai.jetbrains.code.prompt.llm.LLMCapability
import ai.jetbrains.code.prompt.llm.LLModel
import ai.jetbrains.code.prompt.params.LLMParams

/**
 * Holds the params and the model, so that it can be passed wherever a lambda that fills an
 * AttributesBuilder is expected.
 */
internal class GrazieAttributesConverterToAttributesClosure(
    private val params: LLMParams,
    private val model: LLModel
) : (AttributesBuilder) -> Unit {
    override fun invoke(builder: AttributesBuilder) {
        // For example, temperature 0.7 on a model that lacks the Temperature capability writes
        // nothing at all.
        if (params.temperature != null && LLMCapability.Temperature in model.capabilities) {
            builder.double(LLMParameters.temperature.fqdn, params.temperature!!)
        }
        if (params.speculation != null && LLMCapability.Speculation in model.capabilities) {
            builder.text(LLMParameters.predictedOutput.fqdn, params.speculation!!)
        }
        if (params.schema != null) {
            // A simple schema is accepted by models with either the Simple or the Full JSON
            // capability, and is serialized as a Json response format carrying the schema and its
            // name.
            if (params.schema is LLMParams.Schema.JSON.Simple &&
                (LLMCapability.Schema.JSON.Simple in model.capabilities ||
                        LLMCapability.Schema.JSON.Full in model.capabilities)
            ) {
                builder.json(
                    LLMParameters.responseFormat.fqdn,
                    JSON.Default.string<LLMResponseFormat>(LLMResponseFormat.Json(
                            (params.schema as LLMParams.Schema.JSON).schema, params.schema!!.name))
                )
            } else if (params.schema is LLMParams.Schema.JSON.Full &&
                LLMCapability.Schema.JSON.Full in model.capabilities
            ) {
                // A full schema needs the Full capability; without it no response format attribute
                // is written.
                builder.json(
                    LLMParameters.responseFormat.fqdn,
                    JSON.Default.string<LLMResponseFormat>(LLMResponseFormat.Json(
                        (params.schema as LLMParams.Schema.JSON).schema, params.schema!!.name))
                )
            }
        }
    }
}
