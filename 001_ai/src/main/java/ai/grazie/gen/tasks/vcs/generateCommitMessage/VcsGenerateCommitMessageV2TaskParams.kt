package ai.grazie.gen.tasks.vcs.generateCommitMessage

import kotlinx.serialization.Serializable

/** Task 'vcs-generate-commit-message' parameters, second version: the diff and the commit message history to follow. */
@Serializable
data class VcsGenerateCommitMessageV2TaskParams(
    val diff: String,
    val history: List<String> = emptyList(),
    val instruction: String? = null,
)
