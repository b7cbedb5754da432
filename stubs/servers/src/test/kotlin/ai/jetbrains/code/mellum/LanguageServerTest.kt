package ai.jetbrains.code.mellum

import ai.jetbrains.code.mellum.lsp.server.MellumLanguageServer
import ai.jetbrains.code.mellum.lsp.server.MellumTextDocumentService
import ai.jetbrains.code.mellum.lsp.server.provider.MellumDocumentProvider
import ai.jetbrains.code.mellum.lsp.server.provider.MellumFileSystemProvider
import ai.jetbrains.code.mellum.lsp.server.provider.MellumLanguageProvider
import ai.jetbrains.code.mellum.lsp.server.provider.MellumWorkspaceProvider
import ai.jetbrains.code.mellum.sdk.lsp.MellumCompletionHandler
import ai.jetbrains.code.mellum.sdk.ollama.OllamaClient
import com.google.gson.JsonObject
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.Launcher
import org.eclipse.lsp4j.launch.LSPLauncher
import org.eclipse.lsp4j.services.LanguageServer
import org.eclipse.lsp4j.services.LanguageClient
import stubs.servers.OllamaStandIn
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.nio.file.Files
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.io.path.writeText
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class LanguageServerTest {
    private val ollama = OllamaStandIn()
    private val root = Files.createTempDirectory("lsp").toRealPath().also {
        it.resolve("Near.kt").writeText("fun a() = 1\nfun b() = 2\n")
        it.resolve("Saved.kt").writeText("fun saved() {\n    return here")
        it.resolve("Main.kt").writeText("fun a() = 1\n")
    }
    private val logs = CopyOnWriteArrayList<String>()

    /**
     * Unlike an editor client, which shows messages and diagnostics to its user and returns the
     * action the user picks, this client keeps only logMessage texts in logs for the model-name
     * check, drops telemetry, diagnostics and shown messages, and answers every message request at
     * once with null, the LSP reply for no action chosen.
     */
    private val client = object : LanguageClient {
        override fun logMessage(message: MessageParams) { logs += message.message }
        override fun telemetryEvent(`object`: Any?) = Unit
        override fun publishDiagnostics(diagnostics: PublishDiagnosticsParams?) = Unit
        override fun showMessage(messageParams: MessageParams?) = Unit
        override fun showMessageRequest(requestParams: ShowMessageRequestParams?): CompletableFuture<MessageActionItem> =
            CompletableFuture.completedFuture(null)
    }

    private val server = run {
        val toServer = PipedOutputStream()
        val fromServer = PipedOutputStream()
        val serverIn = PipedInputStream(toServer)
        val clientIn = PipedInputStream(fromServer)
        val languageServer = MellumLanguageServer(
            MellumTextDocumentService(
                MellumDocumentProvider, MellumLanguageProvider, MellumFileSystemProvider.ReadOnly, MellumWorkspaceProvider(),
                OllamaClient("http://127.0.0.1:${ollama.port}"),
            )
        )
        val serverLauncher = LSPLauncher.createServerLauncher(languageServer, serverIn, fromServer)
        languageServer.connect(serverLauncher.remoteProxy)
        serverLauncher.startListening()
        Launcher.Builder<MellumServer>().setLocalService(client).setRemoteInterface(MellumServer::class.java)
            .setInput(clientIn).setOutput(toServer).create().also { it.startListening() }.remoteProxy
    }

    /** The server as a client sees it: the language server with the `mellum/` requests. */
    interface MellumServer : LanguageServer, MellumCompletionHandler

    @AfterTest
    fun stop() {
        ollama.close()
        MellumDocumentProvider.clear()
    }

    private fun complete(uri: String, line: Int, character: Int) =
        server.textDocumentService.completion(CompletionParams(TextDocumentIdentifier(uri), Position(line, character))).get().left

    @Test
    fun `mellum requests answer as textDocument completion, the raw one with the model's reply as it came`() {
        server.initialize(InitializeParams().apply { workspaceFolders = listOf(WorkspaceFolder(root.toUri().toString(), "root")) }).get()
        val saved = CompletionParams(TextDocumentIdentifier(root.resolve("Saved.kt").toUri().toString()), Position(1, 15))
        assertEquals(listOf("RETURN HERE"), server.completion(saved).get().left.map { it.label })
        assertEquals(listOf("RETURN HERE" to "RETURN HERE"), server.rawCompletion(saved).get().left.map { it.label to it.textEdit.left.newText })
        // At the file's start the model answers nothing: no completion, and a raw one holding the empty reply.
        val start = CompletionParams(TextDocumentIdentifier(root.resolve("Main.kt").toUri().toString()), Position(0, 0))
        assertEquals(emptyList(), server.completion(start).get().left)
        assertEquals(listOf(""), server.rawCompletion(start).get().left.map { it.label })
    }

    @Test
    @Suppress("DEPRECATION")
    fun `a client that sends no workspace folders starts the server with its root uri`() {
        server.initialize(InitializeParams().apply { rootUri = root.toUri().toString() }).get()
        assertEquals("RETURN HERE", complete(root.resolve("Saved.kt").toUri().toString(), 1, 15).single().label)
    }

    @Test
    fun `completion answers the model's continuation at the cursor of the edited buffer and of a file on disk`() {
        server.initialize(InitializeParams().apply {
            workspaceFolders = listOf(WorkspaceFolder(root.toUri().toString(), "root"))
            initializationOptions = JsonObject().apply { addProperty("modelName", "test-model") }
        }).get()
        val uri = root.resolve("Main.kt").toUri().toString()
        server.textDocumentService.didOpen(DidOpenTextDocumentParams(TextDocumentItem(uri, "kotlin", 1, "fun a() = 1\nval x = 2\n")))
        server.textDocumentService.didChange(DidChangeTextDocumentParams(
            VersionedTextDocumentIdentifier(uri, 2),
            listOf(TextDocumentContentChangeEvent(Range(Position(1, 4), Position(1, 9)), "greeting = g")),
        ))
        val items = complete(uri, 1, 16)
        assertEquals(listOf("VAL GREETING = G"), items.map { it.textEdit.left.newText })
        assertEquals(Range(Position(1, 16), Position(1, 16)), items.single().textEdit.left.range)
        assertEquals("RETURN HERE", complete(root.resolve("Saved.kt").toUri().toString(), 1, 15).single().label)
        assertEquals(emptyList(), complete(root.resolve("Missing.kt").toUri().toString(), 0, 0))
        assertTrue(logs.any { "test-model" in it })
    }
}
