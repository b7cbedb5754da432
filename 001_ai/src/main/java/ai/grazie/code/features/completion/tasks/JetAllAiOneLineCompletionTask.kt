/*
 * Builds the request parameters for a one-line code completion task at a cursor offset in a file.
 * It finds the file's workspace root, then passes the task schema's prefix, suffix, filepath and
 * context fields to prepareCompleteJetParams. Paths are made relative to that root.
 */
package ai.grazie.code.features.completion.tasks

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.model.nlp.encoder.TextEncoder
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.library.v2.Default
import ai.grazie.model.task.library.v2.code.completion.CodeOneLineAllCompleteTask
import kotlinx.coroutines.flow.Flow

class JetAllAiOneLineCompletionTask<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    internal val fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    private val encoder: TextEncoder,
    override val supportedLanguages: LanguageSet,
) : AiCompletionTask<Path> {
    /**
     * The task's name is combined with the default tag.
     */
    override val taskID: TaskID = CodeOneLineAllCompleteTask.name.tag(Default.tag)

    override suspend fun prepareParams(path: Path, offset: Int, context: Flow<CollectedContext<Path>>): TaskParameters? {
        // A file outside any workspace gets no parameters, since relative paths need a root.
        val workspaceRoot = workspaceProvider.findWorkspaceRoot(path) ?: return null
        // The lambda relativizes each path against the root found above.
        return prepareCompleteJetParams(
            documentProvider,
            encoder,
            path,
            offset,
            context,
            CodeOneLineAllCompleteTask.Schema.prefix,
            CodeOneLineAllCompleteTask.Schema.suffix,
            CodeOneLineAllCompleteTask.Schema.filepath,
            CodeOneLineAllCompleteTask.Schema.context
        ) { fileSystemProviderSelect.relativize(workspaceRoot, it) }
    }
}
