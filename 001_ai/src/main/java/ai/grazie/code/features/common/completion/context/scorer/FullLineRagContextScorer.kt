/*
 * Scores each collected snippet by token overlap with the lines just before the caret. prepare
 * encodes those lines once and caches the id set on the origin under TokenIdsKey. score must run
 * after it: it compares each snippet's ids with that set by IoU and writes the result under
 * FullLineRagKey.
 */
package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.code.features.common.completion.calculateIoU
import ai.grazie.code.features.common.completion.context.CodeSnippetKey
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.model.nlp.encoder.TextEncoder

class FullLineRagContextScorer<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val textEncoder: TextEncoder,
    private val chunkSize: Int,
) : PerItemContextScorer<Path> {
    override suspend fun prepare(origin: ContextPath<Path>, offset: Int) {
        // Without a document nothing is cached, so score later skips every snippet.
        val currentDocument = documentProvider.document(origin.path) ?: return
        val text = documentProvider.text(currentDocument)
        // Token ids of the last chunkSize lines before the offset
        val lastLines = text.take(offset).lines().takeLast(chunkSize).joinToString("\n")
        origin[TokenIdsKey] = calculateTokenIds(lastLines)
    }

    override suspend fun score(
        context: CollectedContext<Path>,
        origin: ContextPath<Path>,
        offset: Int
    ) {
        val originTokensToCompare = origin[TokenIdsKey] ?: return
        val snippet = context[CodeSnippetKey] ?: return
        val score = calculateIoU(
            originTokensToCompare,
            calculateTokenIds(snippet)
        )
        context[FullLineRagKey] = score
    }

    private fun calculateTokenIds(text: String): Set<Int> {
        // Repeated ids collapse into one set entry, so IoU counts distinct tokens only.
        return textEncoder.encodeAsIds(text, false).toSet()
    }
}
