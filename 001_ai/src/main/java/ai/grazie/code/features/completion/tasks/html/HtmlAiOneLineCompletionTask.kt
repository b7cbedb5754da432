/*
 * Provides one-line completion for HTML by wrapping a JetAllAiOneLineCompletionTask built with the
 * HTML language set. The constructor arguments go straight to that delegate and are not kept as
 * fields. The language set, task ID and prepareParams are all forwarded to the delegate unchanged.
 */
package ai.grazie.code.features.completion.tasks.html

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

class HtmlAiOneLineCompletionTask<Path, Document> (
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    encoder: TextEncoder
) : AiCompletionTask<Path> {
    companion object {
        val supportedLanguages = LanguageSet.Completion.Jet.HTML
    }

    /**
     * Created once per instance. It is the only holder of the providers and encoder.
     */
    private val delegate = JetAllAiOneLineCompletionTask(
        documentProvider, workspaceProvider, fileSystemProviderSelect, encoder, Companion.supportedLanguages
    )

    /**
     * Read from the delegate on each access, so it reports whatever the delegate was built with.
     */
    override val supportedLanguages: LanguageSet get() = delegate.supportedLanguages

    override val taskID: TaskID get() = delegate.taskID

    /**
     * Returns the delegate's result as is, including null.
     */
    override suspend fun prepareParams(path: Path, offset: Int, context: Flow<CollectedContext<Path>>)
    : TaskParameters?
        = delegate.prepareParams(path, offset, context)
}
