/*
 * Adapts the shared one-line completion task to C++ by wrapping a JetAllAiOneLineCompletionTask
 * built with the C++ language set and forwarding each interface member to it. The constructor's
 * providers and encoder pass straight into the delegate, and the wrapper keeps no state of its
 * own.
 */
package ai.grazie.code.features.completion.tasks.cpp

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

class CppAiOneLineCompletionTask<Path, Document>(
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    encoder: TextEncoder,
) : AiCompletionTask<Path> {

    /**
     * Built once per instance from the constructor arguments plus Companion.supportedLanguages, so
     * this fixes the language set that the delegate reports back.
     */
    private val delegate = JetAllAiOneLineCompletionTask(
        documentProvider,
        workspaceProvider,
        fileSystemProviderSelect,
        encoder,
        Companion.supportedLanguages,
    )

    companion object {
        val supportedLanguages: LanguageSet = LanguageSet.Completion.Jet.CPP
    }

    /**
     * Read from the delegate, which was given the companion value above.
     */
    override val supportedLanguages: LanguageSet get() = delegate.supportedLanguages
    override val taskID: TaskID get() = delegate.taskID

    /**
     * Forwards unchanged. A null result comes straight from the delegate, and the context flow is
     * handed on without being collected here.
     */
    override suspend fun prepareParams(
        path: Path,
        offset: Int,
        context: Flow<CollectedContext<Path>>,
    ): TaskParameters? = delegate.prepareParams(path, offset, context)
}
