/*
 * Adapts the shared one-line completion task to C# by wrapping a JetAllAiOneLineCompletionTask
 * built with the C# language set and forwarding each interface member to it. The providers and
 * encoder given to the constructor go directly into the delegate, which does all the parameter
 * preparation.
 */
package ai.grazie.code.features.completion.tasks.csharp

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

class CSharpAiOneLineCompletionTask<Path, Document>(
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    encoder: TextEncoder,
) : AiCompletionTask<Path> {

    /**
     * Created once per instance. The language set passed last comes from the companion, so that
     * set is what ties this wrapper to C#.
     */
    private val delegate = JetAllAiOneLineCompletionTask(
        documentProvider,
        workspaceProvider,
        fileSystemProviderSelect,
        encoder,
        Companion.supportedLanguages,
    )

    companion object {
        val supportedLanguages: LanguageSet = LanguageSet.Completion.Jet.cSharp
    }

    /**
     * Taken from the delegate rather than from the companion constant.
     */
    override val supportedLanguages: LanguageSet get() = delegate.supportedLanguages
    override val taskID: TaskID get() = delegate.taskID

    /**
     * Pure pass-through. Path, offset and context reach the delegate as given, and its nullable
     * result is returned as is.
     */
    override suspend fun prepareParams(
        path: Path,
        offset: Int,
        context: Flow<CollectedContext<Path>>,
    ): TaskParameters? = delegate.prepareParams(path, offset, context)
}
