/*
 * Carries the code-find-errors inputs; a null language equals its default, so the default Json
 * leaves it out.
 */
package ai.grazie.gen.tasks.code.findErrors

import kotlinx.serialization.Serializable

@Serializable
data class CodeFindErrorsTaskParams(
    val selection: String,
    val prefix: String,
    val suffix: String,
    val language: String? = null,
)
