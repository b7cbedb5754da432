/*
 * Builds the request parameters for one-line HCL code completion. prepareParams first looks up the
 * workspace root of the file, then passes the document, offset and collected context to the shared
 * prepareCompleteJetParams helper, along with the HCL task's prefix, suffix, file path and context
 * schema descriptors. The path-mapping lambda given to the helper turns each path into one
 * relative to that root.
 */
package ai.grazie.code.features.completion.tasks.hcl

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.features.completion.tasks.prepareCompleteJetParams
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.model.nlp.encoder.TextEncoder
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.library.v2.Default
import ai.grazie.model.task.library.v2.code.completion.CodeOneLineHclCompleteTask

import kotlinx.coroutines.flow.Flow

internal class HclAiOneLineCompletionTask<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    internal val fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    private val encoder: TextEncoder,
) : AiCompletionTask<Path> {
    companion object {
        /**
         * Kept in the companion so the language set can be read without an instance; the instance
         * property below reuses it.
         */
        val supportedLanguages = LanguageSet.Completion.Jet.HCL
    }

    /**
     * The task name from CodeOneLineHclCompleteTask, tagged with the Default tag.
     */
    override val taskID: TaskID = CodeOneLineHclCompleteTask.name.tag(Default.tag)
    override val supportedLanguages = Companion.supportedLanguages

    override suspend fun prepareParams(path: Path, offset: Int, context: Flow<CollectedContext<Path>>): TaskParameters? {
        // A file with no workspace root yields null and no parameters, because the relativizing
        // lambda below needs that root.
        val root = workspaceProvider.findWorkspaceRoot(path) ?: return null

        // File paths are sent relative to the workspace root
        return prepareCompleteJetParams(
            documentProvider, encoder, path, offset, context,
            prefixDescriptor = CodeOneLineHclCompleteTask.Schema.prefix,
            suffixDescriptor = CodeOneLineHclCompleteTask.Schema.suffix,
            filepathDescriptor = CodeOneLineHclCompleteTask.Schema.filepath,
            contextDescriptor = CodeOneLineHclCompleteTask.Schema.context
        ) { fileSystemProviderSelect.relativize(root, it) }
    }
}
