package ai.grazie.gen.tasks.vcs.generateCommitMessage

import kotlinx.serialization.Serializable

/** Task 'vcs-generate-commit-message' parameters. */
@Serializable
data class VcsGenerateCommitMessageTaskParams(
    val diff: String,
    val text: String? = null,
    val instruction: String? = null,
)
