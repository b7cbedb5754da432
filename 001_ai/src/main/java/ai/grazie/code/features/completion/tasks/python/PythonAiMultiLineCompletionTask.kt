/*
 * Builds request parameters for multi-line Python completion and keeps no mutable state.
 * prepareParams first finds the workspace root of the edited file. It then hands the document
 * provider, encoder, caret offset, collected context flow and this task's prefix, suffix, filepath
 * and context schema keys to the shared prepareCompleteJetParams helper, along with a lambda that
 * makes paths relative to that root.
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
import ai.grazie.model.task.library.v2.code.completion.CodeMultiLineJetPythonCompleteTask

import kotlinx.coroutines.flow.Flow

class PythonAiMultiLineCompletionTask<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    private val encoder: TextEncoder
) : AiCompletionTask<Path> {
    companion object {
        val supportedLanguages = LanguageSet.Completion.Jet.Python
    }

    /**
     * The ID combines the multi-line Python task name with Default.tag through the infix tag call.
     */
    override val taskID = CodeMultiLineJetPythonCompleteTask.name tag Default.tag
    override val supportedLanguages = Companion.supportedLanguages

    override suspend fun prepareParams(
        path: Path,
        offset: Int,
        context: Flow<CollectedContext<Path>>
    ): TaskParameters? {
        // Without a workspace root no path can be relativized, so no parameters are built and the
        // caller receives null.
        val root = workspaceProvider.findWorkspaceRoot(path) ?: return null
        return prepareCompleteJetParams(
            documentProvider,
            encoder,
            path,
            offset,
            context,
            CodeMultiLineJetPythonCompleteTask.Schema.prefix,
            CodeMultiLineJetPythonCompleteTask.Schema.suffix,
            CodeMultiLineJetPythonCompleteTask.Schema.filepath,
            CodeMultiLineJetPythonCompleteTask.Schema.context
        ) { fileSystemProviderSelect.relativize(root, it) }
    }
}
