package ai.grazie.gen.tasks.vcs.explainCommit

import kotlinx.serialization.Serializable

/** Who made a commit, when and with which message. */
@Serializable
data class Meta(
    val author: Author,
    val date: String,
    val message: String,
)
