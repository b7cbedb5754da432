/*
 * A TypeScript one-line completion task that hands every AiCompletionTask call to a
 * JetAllAiOneLineCompletionTask, built from the constructor's providers and encoder plus the
 * TypeScript language set.
 */
package ai.grazie.code.features.completion.tasks.typescript

import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.features.completion.tasks.JetAllAiOneLineCompletionTask
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.model.nlp.encoder.TextEncoder

class TypeScriptAiOneLineCompletionTask<Path, Document : Any>(
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    encoder: TextEncoder
) :
    AiCompletionTask<Path> by JetAllAiOneLineCompletionTask(
        documentProvider,
        workspaceProvider,
        fileSystemProviderSelect,
        encoder,
        supportedLanguages
    ) {
    companion object {
        /**
         * This lives in the companion object so the delegation clause, which builds the delegate
         * during construction, can read it. Callers can also read it without an instance.
         */
        val supportedLanguages: LanguageSet = LanguageSet.Completion.Jet.typeScript
    }
}
