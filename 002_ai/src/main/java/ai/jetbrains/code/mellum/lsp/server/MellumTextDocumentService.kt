/*
 * Keeps the server's copy of open documents in step with the client's open, change and close
 * notifications, and answers completion requests by building a completion service over the
 * document, language, file system and workspace providers plus the Ollama client. initialize must
 * run before completions so the configured model name is used, and connect must run before any
 * notification, since every handler logs through the client with !!. Errors while starting a
 * completion are logged and turned into an empty result instead of a failed request.
 */
package ai.jetbrains.code.mellum.lsp.server

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.jetbrains.code.mellum.lsp.server.provider.MellumDocumentProvider
import ai.jetbrains.code.mellum.lsp.server.provider.MellumWorkspaceProvider
import ai.jetbrains.code.mellum.sdk.lsp.MellumCompletionHandler
import ai.jetbrains.code.mellum.sdk.lsp.MellumLspCompletionService
import ai.jetbrains.code.mellum.sdk.ollama.OllamaClient
import java.net.URI
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.CompletionItem
import org.eclipse.lsp4j.CompletionList
import org.eclipse.lsp4j.CompletionParams
import org.eclipse.lsp4j.DidChangeTextDocumentParams
import org.eclipse.lsp4j.DidCloseTextDocumentParams
import org.eclipse.lsp4j.DidOpenTextDocumentParams
import org.eclipse.lsp4j.DidSaveTextDocumentParams
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification
import org.eclipse.lsp4j.services.LanguageClient
import org.eclipse.lsp4j.services.TextDocumentService

class MellumTextDocumentService(
    private val documentProvider: DocumentProvider<URI, URI>,
    private val languageProvider: LanguageProvider<URI>,
    private val fileSystemProvider: FileSystemProvider.ReadOnly<URI>,
    private val workspaceProvider: MellumWorkspaceProvider,
    private val ollamaClient: OllamaClient = OllamaClient(),
) : TextDocumentService, MellumCompletionHandler {
    /**
     * Default used until initialize replaces it; each completion request reads the current value.
     */
    private var modelName: String = "JetBrains/Mellum-4b-sft-all"
    private var client: LanguageClient? = null

    fun connect(lc: LanguageClient) {
        client = lc
    }

    fun initialize(roots: Set<URI>, newModelName: String) {
        workspaceProvider.setRoots(roots)

        modelName = newModelName

        logInfo("Using model: $modelName", client!!)
    }

    @JsonNotification
    override fun didOpen(params: DidOpenTextDocumentParams) {
        MellumDocumentProvider.openDocument(
            document = URI(params.textDocument.uri),
            text = params.textDocument.text,
        )

        logInfo("Successfully opened document: ${params.textDocument.uri}", client!!)
    }

    @JsonNotification
    override fun didChange(params: DidChangeTextDocumentParams) {
        val file = URI(params.textDocument.uri)

        // Changes are applied one after another in the order the client sent them, each inside
        // runBlocking, which holds this thread until that edit returns.
        params.contentChanges.forEach { change ->
            runBlocking {
                // A change with a range replaces only that span; without one, the branch after ?:
                // replaces the whole document, which is the usual case under the Full sync kind
                // the server announces.
                change.range?.let { range ->
                    MellumDocumentProvider.Edit.setText(
                        document = file,
                        text = change.text,
                        range = DocumentProvider.DocumentRange(
                            start = range.start.let {
                                // LSP line and character values are copied as they are, both
                                // zero-based.
                                DocumentProvider.Position(
                                    it.line,
                                    it.character
                                )
                            },
                            end = range.end.let {
                                DocumentProvider.Position(
                                    it.line,
                                    it.character
                                )
                            },
                        ),
                    )
                } ?: MellumDocumentProvider.Edit.setText(
                    document = file,
                    text = change.text,
                )
            }
        }

        logInfo("Successfully processed changes for document: ${params.textDocument.uri}", client!!)
    }

    @JsonNotification
    override fun didClose(params: DidCloseTextDocumentParams) {
        MellumDocumentProvider.closeDocument(URI(params.textDocument.uri))

        logInfo("Successfully closed document: ${params.textDocument.uri}", client!!)
    }

    @JsonNotification
    override fun didSave(params: DidSaveTextDocumentParams) {
        // Not implemented
    }

    /**
     * completion and rawCompletion differ only in which MellumLspCompletionService member complete
     * calls on the new service.
     */
    override fun completion(params: CompletionParams): CompletableFuture<Either<MutableList<CompletionItem>, CompletionList>> =
        complete(params, MellumLspCompletionService::completion)

    override fun rawCompletion(params: CompletionParams): CompletableFuture<Either<MutableList<CompletionItem>, CompletionList>> =
        complete(params, MellumLspCompletionService::rawCompletion)

    private fun complete(
        params: CompletionParams,
        request: MellumLspCompletionService.(CompletionParams) -> CompletableFuture<Either<MutableList<CompletionItem>, CompletionList>>,
    ): CompletableFuture<Either<MutableList<CompletionItem>, CompletionList>> {
        return try {
            // A fresh service is built per request so it picks up the model name set by
            // initialize.
            val completionService = MellumLspCompletionService(
                documentProvider = documentProvider,
                languageProvider = languageProvider,
                fileSystemProvider = fileSystemProvider,
                workspaceProvider = workspaceProvider,
                ollamaClient = ollamaClient,
                modelName = modelName,
            )

            // Only exceptions thrown while building the service or during this call are caught; a
            // future that later completes exceptionally is returned unchanged.
            completionService.request(params)
        } catch (e: Throwable) {
            logError("Error during getting completion", e, client!!)

            // The fallback is a future that completes asynchronously with an empty Left list, so
            // the client gets no items rather than an error.
            CompletableFuture.supplyAsync {
                Either.forLeft(
                    mutableListOf()
                )
            }
        }
    }
}
