package ai.grazie.gen.tasks.code.explain

import kotlinx.serialization.Serializable

/** Task 'code-explain' parameters. */
@Serializable
data class CodeExplainTaskParams(
    val code: String,
    val lang: String? = null,
)
