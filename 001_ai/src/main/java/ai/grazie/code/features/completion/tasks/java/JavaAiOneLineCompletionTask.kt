/*
 * Builds the request parameters for single-line AI code completion in Java files. prepareParams
 * first finds the workspace root that contains the file. It then hands the document provider,
 * encoder, caret offset and collected context flow to prepareCompleteJetParams, together with the
 * task schema keys for prefix, suffix, file path and context. A trailing lambda turns each file
 * path into one relative to that root.
 */
package ai.grazie.code.features.completion.tasks.java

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
import ai.grazie.model.task.library.v2.code.completion.CodeOneLineKotlinCompleteTask
import kotlinx.coroutines.flow.Flow

class JavaAiOneLineCompletionTask<Path : Any, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    private val encoder: TextEncoder,
) : AiCompletionTask<Path> {
    /**
     * Copies the companion's set, so the languages can also be read without an instance.
     */
    override val supportedLanguages: LanguageSet = Companion.supportedLanguages

    /**
     * The ID is the one-line completion task's name tagged with the default tag.
     */
    override val taskID: TaskID = CodeOneLineKotlinCompleteTask.name.tag(Default.tag)

    override suspend fun prepareParams(
        path: Path,
        offset: Int,
        context: Flow<CollectedContext<Path>>,
    ): TaskParameters? {
        // Without a workspace root, paths cannot be made relative, so no parameters are built and
        // callers get null.
        val root = workspaceProvider.findWorkspaceRoot(path) ?: return null

        return prepareCompleteJetParams(
            documentProvider,
            encoder,
            path,
            offset,
            context,
            CodeOneLineKotlinCompleteTask.Schema.prefix,
            CodeOneLineKotlinCompleteTask.Schema.suffix,
            CodeOneLineKotlinCompleteTask.Schema.filepath,
            CodeOneLineKotlinCompleteTask.Schema.context,
        ) {
            // File paths are reported relative to the workspace root
            fileSystemProviderSelect.relativize(root, it)
        }
    }

    companion object {
        /**
         * The Java completion set is the only language set this task declares.
         */
        val supportedLanguages: LanguageSet = LanguageSet.Completion.Jet.java
    }
}
