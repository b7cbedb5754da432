/*
 * Carries three text inputs for the answer-question task. Each property is serialized under a JSON
 * key equal to its own name.
 */
package ai.grazie.gen.tasks.vcs.mr.answerQuestion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class VcsAnswerMrQuestionTaskParams(
    @SerialName(value = "comment")
    public val comment: String,

    @SerialName(value = "codeFragment")
    public val codeFragment: String,

    @SerialName(value = "fileText")
    public val fileText: String,
)
