/*
 * Builds request parameters for multi-line completion under the CodeMultiLineJetAllCompleteTask
 * schema. prepareParams first looks up the workspace root of the edited file. It then passes the
 * document provider, encoder, cursor offset and context flow to prepareCompleteJetParams, together
 * with the schema's prefix, suffix, filepath and context keys. File paths are made relative to
 * that root through the selected file system provider.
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
import ai.grazie.model.task.library.v2.code.completion.CodeMultiLineJetAllCompleteTask
import kotlinx.coroutines.flow.Flow

class JetAllAiMultiLineCompletionTask<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    private val encoder: TextEncoder,
    override val supportedLanguages: LanguageSet,
) : AiCompletionTask<Path> {
    /**
     * The task ID is the schema's name tagged with the Default tag.
     */
    override val taskID: TaskID = CodeMultiLineJetAllCompleteTask.name.tag(Default.tag)

    override suspend fun prepareParams(
        path: Path,
        offset: Int,
        context: Flow<CollectedContext<Path>>,
    ): TaskParameters? {
        // Without a workspace root no relative paths can be formed, so no parameters are returned.
        val workspaceRoot = workspaceProvider.findWorkspaceRoot(path) ?: return null
        // The trailing lambda captures workspaceRoot, so every path it relativizes is resolved
        // against the root found above.
        return prepareCompleteJetParams(
            documentProvider,
            encoder,
            path,
            offset,
            context,
            CodeMultiLineJetAllCompleteTask.Schema.prefix,
            CodeMultiLineJetAllCompleteTask.Schema.suffix,
            CodeMultiLineJetAllCompleteTask.Schema.filepath,
            CodeMultiLineJetAllCompleteTask.Schema.context
        ) { path -> fileSystemProviderSelect.relativize(workspaceRoot, path) }
    }
}
