/*
 * Implements the LSP entry points: initialize reads workspace roots and an optional model name
 * from the client's request and passes them to the text document service, which stores them and
 * serves completions. Calls to MellumCompletionHandler members are forwarded to that same service
 * through Kotlin delegation. connect must run before any request arrives, since initialize and the
 * logging helpers dereference the client with !!.
 */
package ai.jetbrains.code.mellum.lsp.server

import ai.jetbrains.code.mellum.lsp.server.provider.MellumFileSystemProvider
import ai.jetbrains.code.mellum.lsp.server.provider.MellumLanguageProvider
import ai.jetbrains.code.mellum.lsp.server.provider.MellumWorkspaceProvider
import ai.jetbrains.code.mellum.sdk.lsp.MellumCompletionHandler
import ai.jetbrains.code.mellum.sdk.ollama.OllamaClient
import com.google.gson.JsonObject
import java.net.URI
import java.util.concurrent.CompletableFuture
import kotlin.system.exitProcess
import org.eclipse.lsp4j.CompletionOptions
import org.eclipse.lsp4j.InitializeParams
import org.eclipse.lsp4j.InitializeResult
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.MessageType
import org.eclipse.lsp4j.ServerCapabilities
import org.eclipse.lsp4j.TextDocumentSyncKind
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageClient
import org.eclipse.lsp4j.services.LanguageServer
import org.eclipse.lsp4j.services.TextDocumentService
import org.eclipse.lsp4j.services.WorkspaceService
import ai.jetbrains.code.mellum.lsp.server.provider.MellumDocumentProvider

/**
 * LSP server that offers completions only and delegates document handling to
 * MellumTextDocumentService, which also answers the `mellum/` completion requests.
 */
class MellumLanguageServer(
    private val textDocumentService: MellumTextDocumentService = MellumTextDocumentService(
        documentProvider = MellumDocumentProvider,
        languageProvider = MellumLanguageProvider,
        fileSystemProvider = MellumFileSystemProvider.ReadOnly,
        workspaceProvider = MellumWorkspaceProvider(),
        ollamaClient = OllamaClient(),
    ),
) : LanguageServer, MellumCompletionHandler by textDocumentService {
    private var client: LanguageClient? = null

    fun connect(lc: LanguageClient) {
        client = lc
        textDocumentService.connect(lc)
    }

    override fun initialize(params: InitializeParams): CompletableFuture<InitializeResult> {
        textDocumentService.initialize(
            roots = params.workspaceFolders?.mapTo(mutableSetOf()) { URI(it.uri) }
                ?: params.rootUri?.let { mutableSetOf(URI(it)) } ?: mutableSetOf(),
            newModelName = getNewModelName(params) ?: "JetBrains/Mellum-4b-sft-all",
        )

        val capabilities = ServerCapabilities().apply {
            // Full sync means each didChange carries the whole text with no range; resolve is off
            // and no trigger characters are declared.
            setTextDocumentSync(Either.forLeft(TextDocumentSyncKind.Full))
            completionProvider = CompletionOptions(false, emptyList())
        }

        return CompletableFuture.completedFuture(InitializeResult(capabilities))
    }

    /**
     * Returns null, so initialize falls back to the default name, when options are absent or not a
     * JSON object, the modelName key is missing, its value is not a primitive, or the string is
     * blank.
     */
    private fun getNewModelName(params: InitializeParams): String? {
        val initOptions = params.initializationOptions as? JsonObject ?: return null

        if (!initOptions.has("modelName")) return null

        val configuredModelName = initOptions.get("modelName").takeIf { it.isJsonPrimitive }?.asString

        if (configuredModelName.isNullOrBlank()) return null

        logInfo("Received configured model: $configuredModelName", client!!)

        return configuredModelName
    }

    override fun shutdown(): CompletableFuture<Any> {
        return CompletableFuture.completedFuture(null)
    }

    override fun exit() {
        client = null
        exitProcess(0)
    }

    override fun getTextDocumentService(): TextDocumentService = textDocumentService

    override fun getWorkspaceService(): WorkspaceService? = null
}

fun logInfo(msg: String, client: LanguageClient) {
    client.logMessage(MessageParams(MessageType.Info, msg))
}

/**
 * Appends a newline and the throwable's toString, which holds its class and message but no stack
 * trace.
 */
fun logError(msg: String, e: Throwable, client: LanguageClient) {
    client.logMessage(MessageParams(MessageType.Error, msg + "\n" + e))
}
