/*
 * Offers one-line AI completion for the shell language set through a JetAllAiOneLineCompletionTask
 * built once per instance from the constructor arguments. The language set, task ID and parameter
 * preparation are all forwarded to it, and the wrapper keeps no other state.
 */
package ai.grazie.code.features.completion.tasks.shell

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.features.completion.tasks.JetAllAiOneLineCompletionTask
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.model.nlp.encoder.TextEncoder
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskID
import kotlinx.coroutines.flow.Flow

class ShellAiOneLineCompletionTask<Path, Document>(
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    encoder: TextEncoder,
) : AiCompletionTask<Path> {
    /**
     * The Companion qualifier matters because a bare supportedLanguages would resolve to the
     * instance property below, whose getter reads this delegate before it is assigned.
     */
    private val delegate = JetAllAiOneLineCompletionTask<Path, Document>(
        documentProvider, workspaceProvider, fileSystemProviderSelect, encoder, Companion.supportedLanguages
    )

    override val supportedLanguages: LanguageSet
        get() = delegate.supportedLanguages
    override val taskID: TaskID
        get() = delegate.taskID

    /**
     * Returns whatever the delegate yields, null included, and does not collect the context flow
     * itself.
     */
    override suspend fun prepareParams(
        path: Path,
        offset: Int,
        context: Flow<CollectedContext<Path>>
    ): TaskParameters? = delegate.prepareParams(path, offset, context)

    companion object {
        val supportedLanguages: LanguageSet = LanguageSet.Completion.Jet.shell
    }
}
