/*
 * Adapts the shared one-line completion task to Go by wrapping a JetAllAiOneLineCompletionTask
 * built with the Go language set and forwarding each interface member to it. The constructor's
 * providers and encoder are used only to build that delegate.
 */
package ai.grazie.code.features.completion.tasks.go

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

class GoAiOneLineCompletionTask<Path, Document>(
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    encoder: TextEncoder,
) : AiCompletionTask<Path> {

    /**
     * Holds the only working logic. The Go language set from the companion is the one argument not
     * taken from the constructor.
     */
    private val delegate = JetAllAiOneLineCompletionTask(
        documentProvider,
        workspaceProvider,
        fileSystemProviderSelect,
        encoder,
        Companion.supportedLanguages,
    )

    /**
     * The companion is initialised before any instance, so this value is ready when the delegate
     * is built.
     */
    companion object {
        val supportedLanguages: LanguageSet = LanguageSet.Completion.Jet.go
    }

    override val supportedLanguages: LanguageSet get() = delegate.supportedLanguages
    override val taskID: TaskID get() = delegate.taskID

    /**
     * Delegates directly. A null result or a suspension comes from the delegate.
     */
    override suspend fun prepareParams(
        path: Path,
        offset: Int,
        context: Flow<CollectedContext<Path>>,
    ): TaskParameters? = delegate.prepareParams(path, offset, context)
}
