/*
 * Adapts the shared one-line completion task to CSS by wrapping a JetAllAiOneLineCompletionTask
 * built with the CSS language set and forwarding each interface member to it. The wrapper holds
 * only the delegate, and every request for parameters goes through it.
 */
package ai.grazie.code.features.completion.tasks.css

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

class CssAiOneLineCompletionTask<Path, Document>(
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    encoder: TextEncoder,
) : AiCompletionTask<Path> {

    /**
     * The companion's CSS set is passed here as the language set. Every other argument is the
     * constructor's own.
     */
    private val delegate = JetAllAiOneLineCompletionTask(
        documentProvider,
        workspaceProvider,
        fileSystemProviderSelect,
        encoder,
        Companion.supportedLanguages,
    )

    companion object {
        val supportedLanguages: LanguageSet = LanguageSet.Completion.Jet.CSS
    }

    /**
     * Both getters read the delegate on each access instead of caching a value.
     */
    override val supportedLanguages: LanguageSet get() = delegate.supportedLanguages
    override val taskID: TaskID get() = delegate.taskID

    /**
     * Returns whatever the delegate prepares for this path and offset, including null, without
     * touching the context flow.
     */
    override suspend fun prepareParams(
        path: Path,
        offset: Int,
        context: Flow<CollectedContext<Path>>,
    ): TaskParameters? = delegate.prepareParams(path, offset, context)
}
