/*
 * Translates generic request parameters into a Grazie attribute set for one model. Each setting
 * (temperature, speculation, response schema, tool choice) is handled on its own inside one
 * Attributes.build block. A setting is added only when the model's capability set contains the
 * matching capability, so unsupported options are dropped without error rather than sent.
 */
package ai.jetbrains.code.prompt.executor.grazie.converters

import ai.grazie.model.llm.chat.response.LLMResponseFormat
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import ai.jetbrains.code.prompt.llm.LLMCapability
import ai.jetbrains.code.prompt.llm.LLModel
import ai.jetbrains.code.prompt.params.LLMParams

public fun LLMParams.toAttributes(model: LLModel): Attributes = Attributes.build {
    // A null temperature and a model lacking the Temperature capability both leave the key out;
    // for example, 0.7 on such a model adds nothing.
    temperature?.takeIf { LLMCapability.Temperature in model.capabilities }?.let {
        double_(LLMParameters.temperature.fqdn, it)
    }

    speculation?.takeIf { LLMCapability.Speculation in model.capabilities }?.let {
        text(LLMParameters.predictedOutput.fqdn, it)
    }

    // A Simple schema is accepted when the model advertises either Simple or Full JSON support,
    // but a Full schema needs Full. Both branches emit the same responseFormat JSON from the
    // schema and its name, so the capability check is the only difference.
    when (this@toAttributes.schema) {
        is LLMParams.Schema.JSON.Simple -> if (
            LLMCapability.Schema.JSON.Simple in model.capabilities || LLMCapability.Schema.JSON.Full in model.capabilities
        ) {
            val schema = (this@toAttributes.schema as LLMParams.Schema.JSON).schema
            val name = this@toAttributes.schema!!.name

            json(
                LLMParameters.responseFormat.fqdn,
                JSON.Default.string<LLMResponseFormat>(LLMResponseFormat.Json(schema, name))
            )
        }

        is LLMParams.Schema.JSON.Full -> if (LLMCapability.Schema.JSON.Full in model.capabilities) {
            val schema = (this@toAttributes.schema as LLMParams.Schema.JSON).schema
            val name = this@toAttributes.schema!!.name

            json(
                LLMParameters.responseFormat.fqdn,
                JSON.Default.string<LLMResponseFormat>(LLMResponseFormat.Json(schema, name))
            )
        }

        null -> {}
    }

    // None, Auto and Required each set a boolean true under their own key, while Named sends only
    // the tool name as text.
    when (this@toAttributes.toolChoice) {
        null -> {}
        LLMParams.ToolChoice.None -> bool(LLMParameters.ToolChoice.none.fqdn, true)
        LLMParams.ToolChoice.Auto -> bool(LLMParameters.ToolChoice.auto.fqdn, true)
        LLMParams.ToolChoice.Required -> bool(LLMParameters.ToolChoice.required.fqdn, true)
        is LLMParams.ToolChoice.Named -> text(
            LLMParameters.ToolChoice.named.fqdn,
            (this@toAttributes.toolChoice as LLMParams.ToolChoice.Named).name
        )
    }
}
