/*
 * Builds Grazie request attributes from generic prompt parameters. Each parameter that is set is
 * written under its Grazie key, but only when the model declares the matching capability. Null or
 * unsupported parameters are dropped silently, so no error is raised. Tool choice is the exception
 * and is written without any capability check.
 */
package ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1.converters

import ai.grazie.model.llm.chat.response.LLMResponseFormat
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import ai.koog.prompt.llm.LLMCapability
import ai.koog.prompt.llm.LLModel
import ai.koog.prompt.params.LLMParams

internal fun LLMParams.toAttributes(model: LLModel): Attributes {
    return Attributes.build {
        temperature?.let { temperature ->
            if (model.supports(LLMCapability.Temperature)) {
                double_(LLMParameters.temperature.fqdn, temperature)
            }
        }

        speculation?.let { speculation ->
            if (model.supports(LLMCapability.Speculation)) {
                // The speculation text is sent as the predicted-output value.
                text(LLMParameters.predictedOutput.fqdn, speculation)
            }
        }

        schema?.let { schema ->
            when (schema) {
                is LLMParams.Schema.JSON.Basic -> {
                    // A basic schema is also accepted when the model supports only the standard
                    // level, so Standard is treated as covering Basic.
                    if (
                        model.supports(LLMCapability.Schema.JSON.Basic) ||
                        model.supports(LLMCapability.Schema.JSON.Standard)
                    ) {
                        // Both schema branches serialize the same Json response format, built from
                        // the schema and its name, into a string before storing it.
                        json(
                            LLMParameters.responseFormat.fqdn,
                            JSON.Default.string<LLMResponseFormat>(
                                value = LLMResponseFormat.Json(schema.schema, schema.name),
                            )
                        )
                    }
                }

                is LLMParams.Schema.JSON.Standard -> {
                    // A standard schema requires the Standard capability, so a model that supports
                    // only Basic drops it.
                    if (model.supports(LLMCapability.Schema.JSON.Standard)) {
                        json(
                            LLMParameters.responseFormat.fqdn,
                            JSON.Default.string<LLMResponseFormat>(
                                value = LLMResponseFormat.Json(schema.schema, schema.name),
                            )
                        )
                    }
                }
            }
        }

        toolChoice?.let { toolChoice ->
            when (toolChoice) {
                // Each fixed choice sets a true flag under its own key, while Named instead stores
                // the tool name as text.
                LLMParams.ToolChoice.None -> { bool(LLMParameters.ToolChoice.none.fqdn, true) }
                LLMParams.ToolChoice.Auto -> { bool(LLMParameters.ToolChoice.auto.fqdn, true) }
                LLMParams.ToolChoice.Required -> { bool(LLMParameters.ToolChoice.required.fqdn, true) }
                is LLMParams.ToolChoice.Named -> { text(LLMParameters.ToolChoice.named.fqdn, toolChoice.name) }
            }
        }
    }
}
