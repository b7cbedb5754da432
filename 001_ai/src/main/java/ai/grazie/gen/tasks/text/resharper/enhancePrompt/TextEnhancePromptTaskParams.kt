/*
 * Carries the single text string that becomes the task's JSON data.
 */
package ai.grazie.gen.tasks.text.resharper.enhancePrompt

import kotlinx.serialization.Serializable

@Serializable
public data class TextEnhancePromptTaskParams(
    public val text: String,
)
