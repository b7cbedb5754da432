/*
 * Provides one-line AI completion for JavaScript by forwarding all work to a
 * JetAllAiOneLineCompletionTask. That delegate is built from the same providers and encoder plus
 * the JavaScript language set. The constructor parameters are not kept as fields, so only the
 * delegate holds them.
 */
package ai.grazie.code.features.completion.tasks.javascript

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

class JavaScriptAiOneLineCompletionTask<Path : Any, Document>(
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    encoder: TextEncoder
) : AiCompletionTask<Path> {
    /**
     * The language set passed last is what ties this generic delegate to JavaScript.
     */
    private val delegate = JetAllAiOneLineCompletionTask<Path, Document>(
        documentProvider,
        workspaceProvider,
        fileSystemProviderSelect,
        encoder,
        Companion.supportedLanguages,
    )

    /**
     * These are getters, so each access reads the delegate's current values rather than a copy
     * taken at construction.
     */
    override val supportedLanguages: LanguageSet
        get() = delegate.supportedLanguages
    override val taskID: TaskID
        get() = delegate.taskID

    /**
     * Path, offset and context pass through unchanged, so a null result comes from the delegate.
     */
    override suspend fun prepareParams(
        path: Path,
        offset: Int,
        context: Flow<CollectedContext<Path>>,
    ): TaskParameters? =
        delegate.prepareParams(path, offset, context)

    companion object {
        // This set is handed to the delegate when it is built.
        val supportedLanguages: LanguageSet = LanguageSet.Completion.Jet.javaScript
    }
}
