/*
 * Serializable input for the refactoring-type inference task: a comment plus a code fragment.
 */
package ai.grazie.gen.tasks.vcs.mr.inferRefactoringType

import kotlinx.serialization.Serializable

@Serializable
public data class VcsInferRefactoringTypeTaskParams(
    val comment: String,
    val codeFragment: String,
)
