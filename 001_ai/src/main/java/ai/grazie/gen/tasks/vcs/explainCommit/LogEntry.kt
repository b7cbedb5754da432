/*
 * Serializable pair of a diff string and a Meta; decoding requires both fields.
 */
package ai.grazie.gen.tasks.vcs.explainCommit

import kotlinx.serialization.Serializable

@Serializable
data class LogEntry(val diff: String, val meta: Meta)
