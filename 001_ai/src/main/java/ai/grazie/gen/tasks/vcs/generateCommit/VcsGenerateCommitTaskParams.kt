/*
 * Holds the diff text, serialized as a JSON field named diff.
 */
package ai.grazie.gen.tasks.vcs.generateCommit

import kotlinx.serialization.Serializable

@Serializable
data class VcsGenerateCommitTaskParams(
    val diff: String
)
