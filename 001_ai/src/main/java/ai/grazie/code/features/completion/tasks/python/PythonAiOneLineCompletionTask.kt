/*
 * Builds request parameters for one-line Python completion. prepareParams resolves the file's
 * workspace root and then delegates to prepareCompleteJetParams. That helper receives the one-line
 * task's prefix, suffix, filepath and context schema keys, plus a lambda that relativizes each
 * path against the root. The task ID is derived from the one-line Python task name.
 */
package ai.grazie.code.features.completion.tasks.python

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.features.completion.tasks.prepareCompleteJetParams
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.model.nlp.encoder.TextEncoder
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.library.v2.Default
import ai.grazie.model.task.library.v2.code.completion.CodeOneLinePythonJetCompleteTask

import kotlinx.coroutines.flow.Flow

class PythonAiOneLineCompletionTask<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    private val encoder: TextEncoder
) : AiCompletionTask<Path> {
    companion object {
        val supportedLanguages = LanguageSet.Completion.Jet.Python
    }

    override val taskID = CodeOneLinePythonJetCompleteTask.name tag Default.tag
    /**
     * Companion must be named here: an unqualified supportedLanguages would refer to this property
     * itself while it is still being initialized.
     */
    override val supportedLanguages = Companion.supportedLanguages

    override suspend fun prepareParams(
        path: Path,
        offset: Int,
        context: Flow<CollectedContext<Path>>
    ): TaskParameters? {
        // When no workspace root is found for the file, the request is skipped by returning null
        // instead of building parameters.
        val root = workspaceProvider.findWorkspaceRoot(path) ?: return null
        return prepareCompleteJetParams(
            documentProvider,
            encoder,
            path,
            offset,
            context,
            CodeOneLinePythonJetCompleteTask.Schema.prefix,
            CodeOneLinePythonJetCompleteTask.Schema.suffix,
            CodeOneLinePythonJetCompleteTask.Schema.filepath,
            CodeOneLinePythonJetCompleteTask.Schema.context
        ) { fileSystemProviderSelect.relativize(root, it) }
    }
}
