package ai.grazie.gen.tasks.vcs.mr.determineCommentType

import kotlinx.serialization.Serializable

/** Task 'vcs-determine-mr-comment-type' parameters. */
@Serializable
data class VcsDetermineMrCommentTypeTaskParams(
    val comment: String,
    val codeFragment: String,
)
