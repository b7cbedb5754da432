/*
 * Builds a fixed catalogue of LLModel instances, all bound to GrazieLLMProvider, and indexes them
 * by id for lookup at run time. Each model property is built through createModel, which also
 * stores the new instance in registeredModels, so initializing the object fills the map. The
 * _via_JBAI properties either alias an older property, sharing its instance and its map entry, or
 * call createModel themselves. getLLModelById only reads the map, and the first access to the
 * object runs every initializer in declaration order before any lookup happens.
 */
package ai.jetbrains.code.prompt.llm

import ai.jetbrains.code.prompt.llm.v1.GrazieLLMProvider
import ai.koog.prompt.llm.LLMCapability
import ai.koog.prompt.llm.LLMProvider
import ai.koog.prompt.llm.LLModel

/**
 * ObjectPropertyName is suppressed because the model names contain underscores; unused is
 * suppressed because nothing in this object reads most of these properties.
 */
@Suppress("ObjectPropertyName", "unused")
@Deprecated(
    "Uses older Koog version. Use ai.jetbrains.code.prompt.llm.v1.JetBrainsAIModels instead.",
    ReplaceWith("JetBrainsAIModels", "ai.jetbrains.code.prompt.llm.v1.JetBrainsAIModels")
)
public object JetBrainsAIModels {

    /**
     * Must stay declared above every model property, because object initializers run top to bottom
     * and createModel writes into this map. Keys are model ids, and nothing here ever removes an
     * entry.
     */
    private val registeredModels: HashMap<String, LLModel> = HashMap()

    /**
     * Returns null for any id that was never passed to createModel, including ids that differ only
     * in case, since HashMap compares strings exactly. For example, "openai-gpt4.1" yields the
     * single instance shared by OpenAI_GPT4_1 and OpenAI_GPT4_1_via_JBAI.
     */
    public fun getLLModelById(id: String): LLModel? {
        return registeredModels[id]
    }

    // Creates the model and registers it so it can be looked up by id.
    private fun createModel(
        provider: LLMProvider,
        id: String,
        capabilities: List<LLMCapability>,
        contextLength: Long,
        maxOutputTokens: Long,
    ): LLModel {
        // The key is read back from the built model rather than taken from the parameter. If two
        // properties used the same id, the later initializer would overwrite the earlier entry and
        // lookups would return the later model.
        return LLModel(
            provider,
            id,
            capabilities,
            contextLength,
            maxOutputTokens
        )
            .also { registeredModels[it.id] = it }
    }

    /**
     * ReplaceWith points the IDE quick fix at the _via_JBAI alias, which holds this very instance,
     * so migrating callers does not change which model they get.
     */
    @Deprecated(
        "Use Google_Flash2_5_via_JBAI instead",
        ReplaceWith("Google_Flash2_5_via_JBAI")
    )
    /**
     * Capabilities, context length and output limit pass straight into LLModel unchanged. A
     * feature missing from this list, such as Vision.Image, is simply not declared for this model.
     */
    public val Google_Flash2_5: LLModel = createModel(
        provider = GrazieLLMProvider,
        id = "google-chat-gemini-flash-2.5",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 1_048_576L,
        maxOutputTokens = 64_000L
    )

    /**
     * This is a plain alias, not a second createModel call, so it registers nothing. It must stay
     * below the property it copies; if it came first, it would read that property before
     * initialization and hold null.
     */
    public val Google_Flash2_5_via_JBAI: LLModel = Google_Flash2_5

    @Deprecated(
        "Use Google_Pro2_5_via_JBAI instead",
        ReplaceWith("Google_Pro2_5_via_JBAI")
    )
    public val Google_Pro2_5: LLModel = createModel(
        provider = GrazieLLMProvider,
        id = "google-chat-gemini-pro-2.5",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 1_048_576L,
        maxOutputTokens = 64_000L
    )

    public val Google_Pro2_5_via_JBAI: LLModel = Google_Pro2_5

    @Deprecated(
        "Use OpenAI_GPT4_1_via_JBAI instead",
        ReplaceWith("OpenAI_GPT4_1_via_JBAI")
    )
    /**
     * This contextLength is 1_047_576, while the Google entries use 1_048_576. Each value is
     * stored exactly as written, so editing it changes only this model's limit.
     */
    public val OpenAI_GPT4_1: LLModel = createModel(
        provider = GrazieLLMProvider,
        id = "openai-gpt4.1",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Speculation,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 1_047_576L,
        maxOutputTokens = 32_000L

    )


    /**
     * This alias shares the deprecated property's instance, so both names report the same id,
     * capabilities and limits.
     */
    public val OpenAI_GPT4_1_via_JBAI: LLModel = OpenAI_GPT4_1


    @Deprecated(
        "Use OpenAI_GPT4_1_Mini_via_JBAI instead",
        ReplaceWith("OpenAI_GPT4_1_Mini_via_JBAI")
    )
    /**
     * The Mini entry uses the same capability list and limits as OpenAI_GPT4_1 and differs only in
     * its id.
     */
    public val OpenAI_GPT4_1_Mini: LLModel = createModel(
        provider = GrazieLLMProvider,
        id = "openai-gpt4.1-mini",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Speculation,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 1_047_576L,
        maxOutputTokens = 32_000L

    )

    public val OpenAI_GPT4_1_Mini_via_JBAI: LLModel = OpenAI_GPT4_1_Mini

    @Deprecated(
        "Use OpenAI_GPT4_1_Nano_via_JBAI instead",
        ReplaceWith("OpenAI_GPT4_1_Nano_via_JBAI")
    )
    public val OpenAI_GPT4_1_Nano: LLModel = createModel(
        provider = GrazieLLMProvider,
        id = "openai-gpt4.1-nano",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Speculation,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 1_047_576L,
        maxOutputTokens = 32_000L

    )

    public val OpenAI_GPT4_1_Nano_via_JBAI: LLModel = OpenAI_GPT4_1_Nano

    @Deprecated(
        "Use OpenAI_GPT4o_via_JBAI instead",
        ReplaceWith("OpenAI_GPT4o_via_JBAI")
    )
    /**
     * These limits, 128_000 context and 16_384 output tokens, are shared with OpenAI_GPT4oMini
     * below.
     */
    public val OpenAI_GPT4o: LLModel = createModel(
        provider = GrazieLLMProvider,
        id = "openai-gpt-4o",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Speculation,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 128_000L,
        maxOutputTokens = 16_384L

    )

    public val OpenAI_GPT4o_via_JBAI: LLModel = OpenAI_GPT4o

    @Deprecated(
        "Use OpenAI_GPT4oMini_via_JBAI instead",
        ReplaceWith("OpenAI_GPT4oMini_via_JBAI")
    )
    public val OpenAI_GPT4oMini: LLModel = createModel(
        provider = GrazieLLMProvider,
        id = "openai-gpt-4o-mini",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Speculation,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 128_000L,
        maxOutputTokens = 16_384L

    )

    public val OpenAI_GPT4oMini_via_JBAI: LLModel = OpenAI_GPT4oMini

    @Deprecated(
        "Use OpenAI_O4Mini_via_JBAI instead",
        ReplaceWith("OpenAI_O4Mini_via_JBAI")
    )
    /**
     * Unlike the other O-series entries, this list declares neither Temperature nor Speculation.
     */
    public val OpenAI_O4Mini: LLModel = createModel(
        provider = GrazieLLMProvider,
        id = "openai-o4-mini",
        capabilities = listOf(
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 200_000L,
        maxOutputTokens = 100_000L

    )


    public val OpenAI_O4Mini_via_JBAI: LLModel = OpenAI_O4Mini

    @Deprecated(
        "Use OpenAI_O3_via_JBAI instead",
        ReplaceWith("OpenAI_O3_via_JBAI")
    )
    /**
     * This entry declares Temperature but not Speculation, while OpenAI_O3Mini below declares
     * both.
     */
    public val OpenAI_O3: LLModel = createModel(
        provider = GrazieLLMProvider,
        id = "openai-o3",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 200_000L,
        maxOutputTokens = 100_000L

    )


    public val OpenAI_O3_via_JBAI: LLModel = OpenAI_O3

    @Deprecated(
        "Use OpenAI_O3Mini_via_JBAI instead",
        ReplaceWith("OpenAI_O3Mini_via_JBAI")
    )
    public val OpenAI_O3Mini: LLModel = createModel(
        provider = GrazieLLMProvider,
        id = "openai-o3-mini",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Tools,
            LLMCapability.ToolChoice,

            LLMCapability.Speculation
        ),
        contextLength = 200_000L,
        maxOutputTokens = 100_000L
    )


    public val OpenAI_O3Mini_via_JBAI: LLModel = OpenAI_O3Mini

    @Deprecated(
        "Use OpenAI_GPT5_via_JBAI instead",
        ReplaceWith("OpenAI_GPT5_via_JBAI")
    )
    /**
     * No Temperature capability is declared for this model, unlike the GPT-4 family entries above.
     */
    public val OpenAI_GPT5: LLModel = createModel(
        provider = GrazieLLMProvider,
        id = "openai-gpt-5",
        capabilities = listOf(
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Speculation,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 1_000_000L,
        maxOutputTokens = 100_000L
    )

    public val OpenAI_GPT5_via_JBAI: LLModel = OpenAI_GPT5

    /**
     * There is no deprecated counterpart here: this property itself creates the model and
     * registers it under "openai-gpt-5-mini".
     */
    public val OpenAI_GPT5_Mini_via_JBAI: LLModel = createModel(
        provider = GrazieLLMProvider,
        id = "openai-gpt-5-mini",
        capabilities = listOf(
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Speculation,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 1_000_000L,
        maxOutputTokens = 100_000L
    )

    /**
     * This is one of the two widest capability lists in the object, adding both JSON schema
     * levels, image and document input, multiple choices and both OpenAI endpoint kinds.
     * OpenAI_GPT5_2_via_JBAI below repeats the same list and limits under its own id.
     */
    public val OpenAI_GPT5_1_via_JBAI: LLModel = createModel(
        provider = GrazieLLMProvider,
        id = "openai-gpt-5-1",
        capabilities = listOf(
            LLMCapability.Completion,
            LLMCapability.Schema.JSON.Basic,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Speculation,
            LLMCapability.Tools,
            LLMCapability.ToolChoice,
            LLMCapability.Vision.Image,
            LLMCapability.Document,
            LLMCapability.MultipleChoices,
            LLMCapability.OpenAIEndpoint.Completions,
            LLMCapability.OpenAIEndpoint.Responses
        ),
        contextLength = 400_000L,
        maxOutputTokens = 128_000L
    )

    public val OpenAI_GPT5_2_via_JBAI: LLModel = createModel(
        provider = GrazieLLMProvider,
        id = "openai-gpt-5-2",
        capabilities = listOf(
            LLMCapability.Completion,
            LLMCapability.Schema.JSON.Basic,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Speculation,
            LLMCapability.Tools,
            LLMCapability.ToolChoice,
            LLMCapability.Vision.Image,
            LLMCapability.Document,
            LLMCapability.MultipleChoices,
            LLMCapability.OpenAIEndpoint.Completions,
            LLMCapability.OpenAIEndpoint.Responses
        ),
        contextLength = 400_000L,
        maxOutputTokens = 128_000L
    )

    /**
     * The Nano entry copies OpenAI_GPT5_Mini_via_JBAI's capabilities and limits, so only its id
     * tells the two apart in the map.
     */
    public val OpenAI_GPT5_Nano_via_JBAI: LLModel = createModel(
        provider = GrazieLLMProvider,
        id = "openai-gpt-5-nano",
        capabilities = listOf(
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Speculation,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 1_000_000L,
        maxOutputTokens = 100_000L
    )

    /**
     * This is the only model in the object that declares no JSON schema capability. It still
     * declares Temperature along with image and document input. Being the last initializer, it
     * completes registeredModels.
     */
    public val Anthropic_Sonnet_4_5_via_JBAI: LLModel = createModel(
        provider = GrazieLLMProvider,
        id = "anthropic-claude-4-5-sonnet",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Tools,
            LLMCapability.ToolChoice,
            LLMCapability.Vision.Image,
            LLMCapability.Document,
            LLMCapability.Completion,
        ),
        contextLength = 200_000L,
        maxOutputTokens = 64_000L
    )
}
