package ai.grazie.gen.tasks.code.complete.slow

import kotlinx.serialization.Serializable

/** Task 'code-complete-slow' parameters. */
@Serializable
data class CodeCompleteSlowTaskParams(
    val prefix: String,
    val suffix: String,
    val filepath: String? = null,
)
