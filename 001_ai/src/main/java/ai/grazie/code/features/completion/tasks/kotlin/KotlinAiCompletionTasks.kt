/*
 * Builds gateway parameters for Kotlin code completion, in a one-line form and a multi-line form.
 * Both public classes delegate the whole AiCompletionTask interface to one private
 * KotlinAiCompletionTask, and each passes its own task descriptor and schema. That private class
 * first finds the file's workspace root. It then hands the document provider, the encoder, the
 * context flow and the schema's field names to prepareCompleteJetParams, together with a function
 * that turns each path into one relative to that root.
 */
package ai.grazie.code.features.completion.tasks.kotlin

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
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.model.task.library.v2.code.completion.CodeMultiLineJetKotlinCompleteTask
import ai.grazie.model.task.library.v2.code.completion.CodeOneLineKotlinCompleteTask
import ai.grazie.model.task.library.v2.code.completion.JetTaskSchemaDescriptor
import kotlinx.coroutines.flow.Flow

/** Kotlin one-line completion through the gateway task. */
class KotlinAiOneLineCompletionTask<Path, Document>(
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    encoder: TextEncoder,
) : AiCompletionTask<Path> by KotlinAiCompletionTask(
    CodeOneLineKotlinCompleteTask, CodeOneLineKotlinCompleteTask.Schema, documentProvider, workspaceProvider, fileSystemProviderSelect, encoder,
)

/** Kotlin multi-line completion through the gateway task. */
class KotlinAiMultiLineCompletionTask<Path, Document>(
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    encoder: TextEncoder,
) : AiCompletionTask<Path> by KotlinAiCompletionTask(
    CodeMultiLineJetKotlinCompleteTask, CodeMultiLineJetKotlinCompleteTask.Schema, documentProvider, workspaceProvider, fileSystemProviderSelect, encoder,
)

/** Parameters of the [task]'s [schema] for Kotlin files; file paths are sent relative to the workspace root. */
private class KotlinAiCompletionTask<Path, Document>(
    task: TaskNameDescriptor,
    private val schema: JetTaskSchemaDescriptor,
    private val documentProvider: DocumentProvider<Path, Document>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    private val encoder: TextEncoder,
) : AiCompletionTask<Path> {
    /**
     * This is fixed to Kotlin whichever schema the instance was built with, so the one-line and
     * multi-line tasks report the same languages.
     */
    override val supportedLanguages: LanguageSet = LanguageSet.Completion.Jet.Kotlin
    /**
     * The ID pairs the descriptor's name with the Default tag through the infix `tag`, so the two
     * public tasks differ in their IDs only by name.
     */
    override val taskID: TaskID = task.name tag Default.tag

    /**
     * The result is null when the file has no workspace root; otherwise it is whatever
     * prepareCompleteJetParams returns, which may itself be null.
     */
    override suspend fun prepareParams(path: Path, offset: Int, context: Flow<CollectedContext<Path>>): TaskParameters? {
        // The relativizing lambda below needs a root, so a file outside every workspace gets no
        // parameters at all.
        val root = workspaceProvider.findWorkspaceRoot(path) ?: return null
        // The schema supplies the names for the prefix, suffix, file path and context fields, and
        // the trailing lambda relativizes each path it is given against the root found above.
        return prepareCompleteJetParams(
            documentProvider, encoder, path, offset, context, schema.prefix, schema.suffix, schema.filepath, schema.context,
        ) { fileSystemProviderSelect.relativize(root, it) }
    }
}
