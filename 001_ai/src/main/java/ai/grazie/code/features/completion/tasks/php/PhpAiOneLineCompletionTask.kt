/*
 * Answers PHP one-line completion requests by forwarding every call to a
 * JetAllAiOneLineCompletionTask. That delegate is built from the same document, workspace and file
 * system providers and encoder, plus the PHP language set, so task ID, language set and parameter
 * preparation all come from it.
 */
package ai.grazie.code.features.completion.tasks.php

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

class PhpAiOneLineCompletionTask<Path, Document>(
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    encoder: TextEncoder,
) : AiCompletionTask<Path> {
    /**
     * The Companion qualifier is required: an unqualified supportedLanguages here would resolve to
     * the overriding member below, whose getter reads this delegate before it has been assigned.
     */
    private val delegate = JetAllAiOneLineCompletionTask<Path, Document>(
        documentProvider,
        workspaceProvider,
        fileSystemProviderSelect,
        encoder,
        Companion.supportedLanguages,
    )

    companion object {
        val supportedLanguages: LanguageSet = LanguageSet.Completion.Jet.PHP
    }

    override val supportedLanguages: LanguageSet
        get() = delegate.supportedLanguages

    override val taskID: TaskID
        get() = delegate.taskID

    /**
     * Passes the delegate's result through unchanged, including a null result.
     */
    override suspend fun prepareParams(
        path: Path,
        offset: Int,
        context: Flow<CollectedContext<Path>>,
    ): TaskParameters? = delegate.prepareParams(path, offset, context)
}
