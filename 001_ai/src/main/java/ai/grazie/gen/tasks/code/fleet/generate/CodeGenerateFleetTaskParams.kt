/*
 * Serializable inputs for the task; filename and language may be omitted and then stay null.
 */
package ai.grazie.gen.tasks.code.fleet.generate

import kotlinx.serialization.Serializable

@Serializable
public data class CodeGenerateFleetTaskParams(
    val prompt: String,
    val context: String,
    val filename: String? = null,
    val language: String? = null,
) {
    public companion object
}
