package ai.grazie.gen.tasks.vcs.editCommitMessage

import kotlinx.serialization.Serializable

/** Task 'vcs-edit-commit-message' parameters. */
@Serializable
data class VcsEditCommitMessageTaskParams(
    val message: String,
    val instruction: String,
)
