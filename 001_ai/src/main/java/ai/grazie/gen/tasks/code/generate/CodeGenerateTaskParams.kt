/*
 * Serializable parameters: instructions, prefix, suffix, and an optional language that defaults to
 * null.
 */
package ai.grazie.gen.tasks.code.generate

import kotlinx.serialization.Serializable

@Serializable
public data class CodeGenerateTaskParams(
    public val instructions: String,
    public val prefix: String,
    public val suffix: String,
    public val language: String? = null,
)
