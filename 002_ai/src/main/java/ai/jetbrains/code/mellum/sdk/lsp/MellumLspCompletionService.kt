/*
 * Serves LSP completion requests from an Ollama model. A request's cursor position becomes an
 * offset in the document text, and the text is split there into prefix and suffix. An IoU context
 * strategy picks related files, and the prompt assembled from them and the split text is sent in
 * one non-streaming call. The answer becomes at most one completion item that inserts the text at
 * the cursor. Both entry points share one path and differ only in how the answer is labelled and
 * whether a blank answer is kept.
 */
package ai.jetbrains.code.mellum.sdk.lsp

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.strategy.IntersectionOverUnionStrategyConfiguration
import ai.grazie.code.features.common.completion.context.strategy.NoCache
import ai.grazie.code.features.common.completion.context.strategy.intersectionOverUnionStrategy
import ai.grazie.code.features.completion.tasks.splitIntoPrefixAndSuffix
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.jetbrains.code.mellum.sdk.ollama.OllamaClient
import ai.jetbrains.code.mellum.sdk.ollama.OllamaCompletionRequestDTO
import java.net.URI
import java.util.concurrent.CompletableFuture
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.CompletionItem
import org.eclipse.lsp4j.CompletionItemKind
import org.eclipse.lsp4j.CompletionList
import org.eclipse.lsp4j.CompletionParams
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.TextEdit
import org.eclipse.lsp4j.jsonrpc.messages.Either

/**
 * Completes at the cursor with the model [modelName] of the Ollama server: the prompt is a raw
 * fill-in-the-middle one, the files most like the current one (by line IoU) before the current
 * file's path, prefix and suffix. A completion's item is labelled with the answer's first line; a raw
 * completion's one item holds the answer as it came. Errors are thrown to the caller, which reports them.
 */
class MellumLspCompletionService(
    private val documentProvider: DocumentProvider<URI, URI>,
    private val languageProvider: LanguageProvider<URI>,
    private val fileSystemProvider: FileSystemProvider.ReadOnly<URI>,
    private val workspaceProvider: WorkspaceProvider<URI>,
    private val ollamaClient: OllamaClient,
    private val modelName: String,
) : MellumCompletionHandler {
    /**
     * The work runs inside runBlocking on the calling thread, and the future is already complete
     * when it is returned.
     */
    override fun completion(params: CompletionParams): CompletableFuture<Either<MutableList<CompletionItem>, CompletionList>> =
        CompletableFuture.completedFuture(Either.forLeft(runBlocking { complete(params, raw = false) }))

    override fun rawCompletion(params: CompletionParams): CompletableFuture<Either<MutableList<CompletionItem>, CompletionList>> =
        CompletableFuture.completedFuture(Either.forLeft(runBlocking { complete(params, raw = true) }))

    private suspend fun complete(params: CompletionParams, raw: Boolean): MutableList<CompletionItem> {
        val uri = URI(params.textDocument.uri)
        // A document with no text gives an empty list and makes no model call.
        val text = Documents.textByPath(documentProvider, uri) ?: return mutableListOf()
        // LSP gives a line and character position, which is converted into an offset into the
        // text.
        val offset = Documents.toOffset(DocumentProvider.Position(params.position.line, params.position.character), text)
        val (prefix, suffix) = splitIntoPrefixAndSuffix(text, offset)
        val prompt = buildPrompt(uri, prefix, suffix, context(uri, offset))
        val answer = ollamaClient.completion(OllamaCompletionRequestDTO(modelName, prompt, stream = false, raw = true)).response
        // A blank answer gives no items in normal mode. In raw mode it is still returned as one
        // item.
        if (answer.isBlank() && !raw) return mutableListOf()
        // The label is the first line of the answer, or the trimmed answer if that line is blank:
        // an answer of "\n  foo()" is labelled "foo()". The edit has an empty range at the cursor,
        // so the whole answer is inserted there.
        return mutableListOf(CompletionItem(if (raw) answer else answer.lineSequence().first().ifBlank { answer.trim() }).apply {
            kind = CompletionItemKind.Text
            textEdit = Either.forLeft(TextEdit(Range(params.position, params.position), answer))
        })
    }

    private suspend fun context(uri: URI, offset: Int): List<CollectedContext<URI>> {
        // A file with no known language gets no context.
        val language = languageProvider.language(uri) ?: return emptyList()
        val strategy = intersectionOverUnionStrategy(
            LanguageSet.of(language), languageProvider, fileSystemProvider, workspaceProvider, documentProvider,
            IntersectionOverUnionStrategyConfiguration(iouThreshold = MIN_IOU), NoCache(),
        )
        // Up to 100 files are scored within 500 ms, and at most the first 5 results are kept.
        return strategy.collectContext(uri, offset, MAX_FILES_SCORED, CONTEXT_TIMEOUT).take(MAX_CONTEXT_FILES)
    }

    private suspend fun buildPrompt(uri: URI, prefix: String, suffix: String, contexts: List<CollectedContext<URI>>) = buildString {
        // Each context file is written as <filename>, its path, a newline, its content and then
        // <file_sep>.
        for (context in contexts) append("<filename>").append(relativePath(context.path)).append('\n').append(context.content).append("<file_sep>")
        append("<filename>").append(relativePath(uri)).append('\n')
        append("<fim_prefix>").append(prefix).append("<fim_suffix>").append(suffix).append("<fim_middle>")
    }

    private suspend fun relativePath(uri: URI): String =
        workspaceProvider.findWorkspaceRoot(uri)?.let { fileSystemProvider.relativize(it, uri) } ?: fileSystemProvider.name(uri)

    private companion object {
        // Any file with IoU of at least 0.01 may count as context.
        const val MIN_IOU = 0.01
        const val MAX_FILES_SCORED = 100
        const val MAX_CONTEXT_FILES = 5
        val CONTEXT_TIMEOUT = 500.milliseconds
    }
}
