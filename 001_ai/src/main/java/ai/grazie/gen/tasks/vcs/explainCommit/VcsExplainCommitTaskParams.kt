package ai.grazie.gen.tasks.vcs.explainCommit

import kotlinx.serialization.Serializable

/** Task 'vcs-explain-commit' parameters. */
@Serializable
data class VcsExplainCommitTaskParams(
    val log: VcsLog,
)
