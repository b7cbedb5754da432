/*
 * Finds the syntax node nearest a text offset and turns it into a code block or a code block tree.
 * The deprecated entry points check that the file's language matches the parsing context, take a
 * parser and extractor from that context, and pass them to parseImpl. extractCodeBlockTree instead
 * parses through a SyntaxNodeProvider and hands the node to a PsiCodeBlockProvider. Both paths
 * share extractNearestNode, which clamps the offset into the tree and steps off whitespace, and
 * failures return as Result.Error, except a language mismatch, which throws.
 */
package ai.grazie.code.features.test.generation.context.parsing

import ai.grazie.code.features.test.generation.provider.PsiParsingContextProvider
import ai.grazie.code.features.test.generation.result.Result
import ai.grazie.code.features.test.generation.result.Error
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.textByPath
import ai.grazie.code.insight.model.BlockTypeOptions
import ai.grazie.code.insight.model.CodeBlock
import ai.grazie.code.insight.model.CodeBlockTree
import ai.grazie.code.insight.psi.endOffsetAsInt
import ai.grazie.code.insight.psi.codeblock.PsiCodeBlockProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import fleet.com.intellij.psi.TokenType
import fleet.com.jetbrains.lang.parsing.builder.parse2
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.length

import kotlin.math.abs

class TopLevelCodeBlockAtOffsetProvider<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val languageProvider: LanguageProvider<Path>,
) {

    @Deprecated("Use `extractCodeBlockTree` instead")
    suspend fun extractCodeBlock(
        path: Path,
        offset: Int,
        contextProvider: PsiParsingContextProvider,
    ): Result<CodeBlock, Error> {
        // A path whose language is unresolved becomes Language.unknown, so it passes the check
        // only when the context also reports unknown.
        val language = languageProvider.language(path) ?: Language.unknown
        requireLanguageAccordance(language, contextProvider.language())

        // Missing text returns NoText before any parsing context is built.
        val text = documentProvider.textByPath(path)
            ?: return Result.Error(Error.NoText)

        val context = contextProvider.context(documentProvider)
        return parseImpl(text, offset, context)
    }

    /**
     * This overload skips the path lookup, so the caller supplies both text and language, but the
     * context is still built from documentProvider.
     */
    @Deprecated("Use `extractCodeBlockTree` instead")
    fun extractCodeBlock(
        text: CharSequence,
        offset: Int,
        language: Language,
        contextProvider: PsiParsingContextProvider,
    ): Result<CodeBlock, Error> {
        requireLanguageAccordance(language, contextProvider.language())

        val context = contextProvider.context(documentProvider)
        return parseImpl(text, offset, context)
    }

    suspend fun extractCodeBlockTree(
        text: CharSequence,
        offset: Int,
        language: Language,
        syntaxNodeProvider: SyntaxNodeProvider<Path>,
        codeBlockProvider: PsiCodeBlockProvider<Path>,
    ): Result<CodeBlockTree, Error> {
        val tree = syntaxNodeProvider.parse(text = text, language = language)
        val node = extractNearestNode(tree = tree, offset = offset)
            ?: return Result.Error(Error.NoTargetFound)

        // Only the first tree in the sequence is used, collected with default BlockTypeOptions,
        // and an empty sequence is reported as NoTargetFound.
        val codeBlockTree = codeBlockProvider
            .collectCodeBlockTreeSequence(topLevelNode = node, typeOptions = BlockTypeOptions())
            .firstOrNull()
            ?: return Result.Error(Error.NoTargetFound)

        return Result.Ok(codeBlockTree)
    }

    private fun parseImpl(
        text: CharSequence,
        offset: Int,
        parsingContext: PsiParsingContext,
    ): Result<CodeBlock, Error> {
        val (parser, extractor) = parsingContext
        val tree = parser.parse2(text)
        val node = extractNearestNode(tree = tree, offset = offset)
            ?: return Result.Error(Error.NoTargetFound)

        // A node the extractor cannot turn into a block gives ParsingFailed, which is distinct
        // from NoTargetFound when no node exists at the offset.
        val codeBlock = extractor.extractCodeBlock(node = node)
            ?: return Result.Error(Error.ParsingFailed)

        return Result.Ok(codeBlock)
    }

    private fun extractNearestNode(tree: SyntaxNode, offset: Int): SyntaxNode? {
        // The offset is clamped to the range 0 to end minus 1, so with an end of 10, offset 25
        // becomes 9 and offset -3 becomes 0.
        val result = tree.childByOffset(
            offset = offset
                .coerceAtMost(tree.endOffsetAsInt - 1)
                .coerceAtLeast(minimumValue = 0)
                .toLong()
        ) ?: return null

        if (result.type != TokenType.WHITE_SPACE) return result

        // On whitespace, pick whichever non-empty neighbour (before or after) lies closest to the offset
        val nodeBefore = generateSequence(result) { it.prevSibling() }
            .firstOrNull { it.type != TokenType.WHITE_SPACE && it.length > 0 }

        // Both searches start at the whitespace node itself, which the filter skips, and
        // zero-length nodes are skipped too.
        val nodeAfter = generateSequence(result) { it.nextSibling() }
            .firstOrNull { it.type != TokenType.WHITE_SPACE && it.length > 0 }

        // Each candidate is scored by its nearer edge. For offset 12, a node spanning 4 to 10
        // scores 2 and a node starting at 15 scores 3, so the earlier node wins. On a tie,
        // minByOrNull keeps nodeBefore.
        return listOfNotNull(nodeBefore, nodeAfter)
            .minByOrNull { minOf(abs(offset - it.startOffset), abs(it.endOffset - offset)) }
    }

    companion object {
        /**
         * A mismatch fails with IllegalArgumentException through require, and the message names
         * both languages.
         */
        private fun requireLanguageAccordance(fileLanguage: Language, contextLanguage: Language) {
            require(fileLanguage == contextLanguage) {
                "Language of the target path is $fileLanguage but parsing context has $contextLanguage. " +
                    "Ensure your context provider handles the same programming language in which the target path is written."
            }
        }
    }
}
