package ai.grazie.gen.tasks.vcs.mr.moveToNewFile

import kotlinx.serialization.Serializable

/** Task 'vcs-move-to-new-file' parameters. */
@Serializable
data class VcsMoveToNewFileTaskParams(
    val comment: String,
    val codeFragment: String,
    val fileText: String,
)
