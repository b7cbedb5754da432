/*
 * Serializable input that pairs a comment and a code fragment with the whole file's text.
 */
package ai.grazie.gen.tasks.vcs.mr.localFileRefactoring

import kotlinx.serialization.Serializable

@Serializable
public data class VcsLocalFileRefactoringTaskParams(
    val comment: String,
    val codeFragment: String,
    val fileText: String,
)
