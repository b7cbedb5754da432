/*
 * Recognises top-level CommonJS require statements in a JavaScript syntax tree and turns them into
 * imported qualified names. parse filters on node type and position, splits the statement into
 * left side and right expression with SymbolsExtractor, and checks that the right side is a
 * require call with one string-like argument. It then reads the module text and its metadata and
 * attaches both, with the statement content, to every name it returns.
 */
package ai.grazie.code.features.javascript.completion.context.providers

import ai.grazie.code.features.javascript.completion.context.providers.api.JavaScriptImportMetadata
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.textAsStr

import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSStubElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild

/**
 * Parser for CommonJS-style imports.
 */
@Suppress("UnstableApiUsage")
internal class PsiCommonJsImportsParser {
    private val extractor = SymbolsExtractor()

    /**
     * Returns null for any node that fails a check, including an empty resource or failed symbol
     * extraction; otherwise it returns one name per extracted symbol.
     */
    fun parse(node: SyntaxNode): List<ImportedQualifiedName>? {
        if (!node.elementTypeIn(commonJsImportNodeTypes) || !node.isTopLevel()) {
            return null
        }

        val (leftComponent, rightExpression) =
            extractor.extractAssignmentComponents(node) ?: return null

        if (!rightExpression.isRequireFunctionCall) return null

        // Uses the first literal or template argument; a template with insertions yields no module
        // text, so the whole parse returns null.
        val argumentList: JavaScriptImportMetadata = rightExpression
                .findFirstChild(JSElementTypes.ARGUMENT_LIST)
                ?.findFirstChild { it.elementTypeIn(supportedRequireArgumentTypes) }
                ?.let(::extractModule)
                ?.let { MetadataExtractor().extract(it) }
                ?: return null

        val resource = extractSource(argumentList.resource)
        if (resource.isEmpty()) return null

        val content = node.extractImportContent()

        // With no left side, as in a bare require('...') statement, the module is recorded once
        // with a null name.
        return if (leftComponent != null) {
            extractor.extractImportedSymbolsFromReference(leftComponent)
                ?.map { ImportedQualifiedName(resource, it.name, it.alias, content = content, metadata = argumentList) }
        } else {
            listOf(ImportedQualifiedName(resource, null, content = content, metadata = argumentList))
        }
    }

    /**
     * A literal contributes its string token's text; a template is accepted only without ${...} or
     * reference children, so require(`./${x}`) yields null. Quotes are stripped from the result.
     */
    private fun extractModule(requireArgument: SyntaxNode): String? {
        fun SyntaxNode.containsTemplateInsertions(): Boolean =
            findFirstChild(JSTokenTypes.DOLLAR) != null // ${...}
                || findFirstChild(JSElementTypes.REFERENCE_EXPRESSION) != null

        return when {
            !requireArgument.elementTypeIn(supportedRequireArgumentTypes) -> null
            requireArgument.type == BasicJavaScriptStubElementTypes.LITERAL_EXPRESSION -> requireArgument
                .findFirstChild(JSTokenTypes.STRING_LITERAL)

            else -> requireArgument.takeIf { !it.containsTemplateInsertions() }
        }?.textAsStr?.removeQuotes()
    }

    /**
     * require(a) fails because a reference argument counts zero, and require('a', 'b') fails
     * because it counts two; exactly one literal or template is needed.
     */
    private val SyntaxNode.isRequireFunctionCall: Boolean
        get() {
            if (type != JSStubElementTypes.CALL_EXPRESSION) return false

            val functionName =
                findFirstChild(JSElementTypes.REFERENCE_EXPRESSION) ?: return false
            val functionArguments = findFirstChild(JSElementTypes.ARGUMENT_LIST)
                ?.children
                ?.count { it.elementTypeIn(supportedRequireArgumentTypes) }
                ?: return false

            return functionName.textAsStr == COMMON_JS_REQUIRE_FUNCTION_NAME && functionArguments == 1
        }

    companion object {
        /**
         * Statement kinds parse accepts; any other node returns null at once.
         */
        val commonJsImportNodeTypes: TokenSet = TokenSet.create(
            JSStubElementTypes.VAR_STATEMENT,
            JSElementTypes.EXPRESSION_STATEMENT,
        )

        // var/const/let foo = require('...');
        // let {foo, bar} = require('...');
        // require('...');
        private const val COMMON_JS_REQUIRE_FUNCTION_NAME = "require"

        private val supportedRequireArgumentTypes = TokenSet.create(
            BasicJavaScriptStubElementTypes.LITERAL_EXPRESSION,
            BasicJavaScriptStubElementTypes.STRING_TEMPLATE_EXPRESSION,
        )
    }
}
