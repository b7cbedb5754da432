/*
 * Declares an LSP4J service with two custom completion requests, both taking standard completion
 * parameters and replying asynchronously with either a bare item list or a full list.
 */
package ai.jetbrains.code.mellum.sdk.lsp

import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.CompletionItem
import org.eclipse.lsp4j.CompletionList
import org.eclipse.lsp4j.CompletionParams
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment

@JsonSegment("mellum")
interface MellumCompletionHandler {
    @JsonRequest("completion")
    fun completion(params: CompletionParams): CompletableFuture<Either<MutableList<CompletionItem>, CompletionList>>

    /**
     * Same signature as completion; LSP4J joins the segment and name, so clients call
     * mellum/rawCompletion.
     */
    @JsonRequest("rawCompletion")
    fun rawCompletion(params: CompletionParams): CompletableFuture<Either<MutableList<CompletionItem>, CompletionList>>
}
