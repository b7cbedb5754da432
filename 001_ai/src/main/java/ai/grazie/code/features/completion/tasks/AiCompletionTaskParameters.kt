/*
 * Builds the prefix, suffix, file path and context parameters for a code completion task, fitting
 * them into one shared token budget. prepareCompleteJetParams reads the document, splits it at the
 * offset and passes the parts to prepareJetParameters. That function spends the budget in a fixed
 * order: file path, then prefix, then suffix, then the collected context entries. Two helpers do
 * the counting: one truncates a single text to fit, the other accepts a list of texts whole or not
 * at all.
 */
package ai.grazie.code.features.completion.tasks

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.model.jet.Context
import ai.grazie.model.nlp.encoder.TextEncoder
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.library.code.attributes.OptContext
import ai.grazie.utils.attributes.AttributeDescriptor
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.toList

private const val DEFAULT_TOKEN_LIMIT = 8000

/**
 * Splits at the offset, e.g. "abcdef" at 2 gives "ab" and "cdef"; an offset past the end gives the
 * whole text and an empty suffix.
 */
fun splitIntoPrefixAndSuffix(text: String, offset: Int): Pair<String, String> {
    val prefix = text.take(offset)
    val suffix = text.drop(offset)
    return prefix to suffix
}

suspend fun <Path, Document> prepareCompleteJetParams(
    documentProvider: DocumentProvider<Path, Document>,
    encoder: TextEncoder,
    path: Path,
    offset: Int,
    context: Flow<CollectedContext<Path>>,
    prefixDescriptor: AttributeDescriptor.Text,
    suffixDescriptor: AttributeDescriptor.Text,
    filepathDescriptor: AttributeDescriptor.OptText,
    contextDescriptor: OptContext,
    tokenLimit: Int = DEFAULT_TOKEN_LIMIT,
    toRelativeFilePath: suspend (Path) -> String?
): TaskParameters? {
    // When the provider has no text for the path, the function returns null and no parameters are
    // built.
    val prefixAndSuffix = Documents.textByPath(documentProvider, path)?.let { text -> splitIntoPrefixAndSuffix(text = text, offset = offset) }
    val (prefix, suffix, relativeFilePath, jetContext) = prefixAndSuffix?.let { (prefix, suffix) ->
        prepareJetParameters(encoder, prefix, suffix, path, context, tokenLimit, toRelativeFilePath)
    } ?: return null

    return TaskParameters.build {
        add(prefixDescriptor, prefix)
        add(suffixDescriptor, suffix)
        add(filepathDescriptor, relativeFilePath)
        add(contextDescriptor, jetContext)
    }
}

private suspend fun <Path> prepareJetParameters(
    encoder: TextEncoder,
    prefix: String,
    suffix: String,
    path: Path,
    context: Flow<CollectedContext<Path>>,
    tokenLimit: Int = DEFAULT_TOKEN_LIMIT,
    toRelativeFilePath: suspend (Path) -> String?
): JetTaskParameters {
    // shared with the context collection stages below, which consume the remaining budget
    val remainingTokenLimit = AtomicReference<Int?>(tokenLimit)

    // A path that cannot be made relative is counted as empty text.
    val relativeFilePath = toRelativeFilePath(path) ?: ""
    // The path is taken whole or dropped: if its tokens exceed the budget the result is null and
    // the budget stays unchanged.
    val relativeFilePathToTake = countTokensAndTakeAsIs(
        encoder = encoder,
        texts = listOf(relativeFilePath),
        availableTokens = remainingTokenLimit.get()!!
    )?.apply {
        remainingTokenLimit.set(remainingTokenLimit.get()!! - first)
    }?.second?.single()

    // The prefix keeps its last tokens, those nearest the offset; e.g. with 7990 tokens left and a
    // 9000-token prefix, the final 7990 are kept, the budget drops to 0 and the suffix gets no
    // tokens.
    val (prefixTokenCount, prefixToTake) = countTokensAndTruncate(
        encoder = encoder,
        text = prefix,
        availableTokens = remainingTokenLimit.get()!!,
        takeLast = true
    ).apply {
        // Each step subtracts at most what was available, so these steps never push the budget
        // below zero.
        remainingTokenLimit.set(remainingTokenLimit.get()!! - first)
    }

    val (suffixTokenCount, suffixToTake) = countTokensAndTruncate(
        encoder = encoder,
        text = suffix,
        availableTokens = remainingTokenLimit.get()!!
    ).apply {
        remainingTokenLimit.set(remainingTokenLimit.get()!! - first)
    }

    // The context stages receive the same remainingTokenLimit reference, so they see only the
    // budget left after the path, prefix and suffix.
    val contextTypes = AiCompletionTaskParametersPrepareJetParametersInlinedMapNotNullClosure(
        context,
        encoder,
        toRelativeFilePath,
        remainingTokenLimit
    ).takeWhile(
        AiCompletionTaskParametersPrepareJetParametersItemsClosure2(remainingTokenLimit)
    ).toList()

    // The collected context entries go into the Context in reverse of their collection order.
    return JetTaskParameters(
        completingPrefixPart = prefixToTake,
        completingSuffixPart = suffixToTake,
        completingFilePath = relativeFilePathToTake,
        context = Context(
            contextTypes
                .asReversed()
                .toTypedArray()
        )
    )
}

/** returns Pair(countOfUsedTokens, truncatedText) fitting into [availableTokens] */
private fun countTokensAndTruncate(
    encoder: TextEncoder,
    text: String,
    availableTokens: Int,
    takeLast: Boolean = false
): Pair<Int, String> {
    val encoded = encoder.encodeAsTokens(text).toList()
    // The count is of kept tokens, not of the original text: 5 tokens with 3 available give 3,
    // decoded from the last or first three.
    val texts = if (takeLast) encoded.takeLast(availableTokens) else encoded.take(availableTokens)
    return texts.size to encoder.decodeFromTokens(texts)
}

/** returns Pair(countOfUsedTokens, takenTexts)
 * returns null in case it is impossible to take all [texts] within remaining [availableTokens] */
internal fun countTokensAndTakeAsIs(
    encoder: TextEncoder,
    texts: List<String>,
    availableTokens: Int
): Pair<Int, List<String>>? {
    val encoded = encoder.encodeAsTokens(texts)
    // All-or-nothing: for texts of 3 and 4 tokens, 6 available gives null, while 7 gives 7 with
    // both texts decoded back.
    val usedTokens = encoded.sumOf { it.size }
    return if (usedTokens > availableTokens) null else usedTokens to encoded.map(encoder::decodeFromTokens)
}
