package ai.grazie.gen.tasks.code.complete.mellum

import kotlinx.serialization.Serializable

/** Task 'code-complete-mellum' parameters. */
@Serializable
data class CodeCompleteMellumTaskParams(
    val prefix: String,
    val suffix: String,
    val filepath: String? = null,
    val useControlModel: UseControlModel? = null,
) {
    /** Whether a control model filters the completion (SILENT: it runs, its verdict is only logged). */
    @Serializable
    enum class UseControlModel { ON, OFF, SILENT }
}
