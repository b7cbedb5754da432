/*
 * Splits Kotlin source into code blocks for classes, objects, functions, secondary constructors
 * and init blocks. The Kotlin parser and the sets of ignored and matched node types are handed to
 * the base provider. For each matched node, the base provider calls extractCodeBlock, which cuts
 * the node into identifier, declaration, body and doc comment. collectChildCodeBlockNodes points
 * the walk into a class body so that nested members are reached.
 */
package ai.grazie.code.features.kotlin.codeblock

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.insight.model.CodeBlock
import ai.grazie.code.insight.model.CodeBlockType
import ai.grazie.code.insight.model.CodeElement
import ai.grazie.code.insight.psi.codeblock.PsiCodeBlockProvider
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.org.jetbrains.kotlin.KotlinPsiParser
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens

class PsiKotlinCodeBlockProvider<Path>(documentProvider: DocumentProvider<Path, *>) :
    PsiCodeBlockProvider<Path>(documentProvider) {
    override val parser: FleetPsiParser = KotlinPsiParser()
    override val ignoredTypes = TokenSet.create(
        KtNodeTypes.PACKAGE_DIRECTIVE,
        KtNodeTypes.IMPORT_LIST,
        KtNodeTypes.BLOCK
    )

    override val matchedTypes: TokenSet = TokenSet.create(
        KtNodeTypes.CLASS,
        KtNodeTypes.OBJECT_DECLARATION,
        KtNodeTypes.FUN,
        KtNodeTypes.SECONDARY_CONSTRUCTOR,
        KtNodeTypes.CLASS_INITIALIZER
    )

    override fun extractCodeBlock(node: SyntaxNode): CodeBlock? {
        return when (node.type) {
            // If the declaration yields no element, the whole block is dropped and null is
            // returned.
            KtNodeTypes.CLASS, KtNodeTypes.OBJECT_DECLARATION -> CodeBlock(
                CodeBlockType.CLASS,
                getIdentifier(node),
                getClassDeclaration(node) ?: return null,
                " ",
                node.firstChildToCodeElement(KtNodeTypes.CLASS_BODY),
                node.firstChildToCodeElement(KtTokens.DOC_COMMENT)
            )

            KtNodeTypes.FUN, KtNodeTypes.SECONDARY_CONSTRUCTOR, KtNodeTypes.CLASS_INITIALIZER -> CodeBlock(
                CodeBlockType.FUNCTION,
                getIdentifier(node),
                getFunctionDeclaration(node) ?: return null,
                " ",
                getFunctionBody(node),
                node.firstChildToCodeElement(KtTokens.DOC_COMMENT)
            )

            else -> null
        }
    }

    override fun collectChildCodeBlockNodes(node: SyntaxNode): Sequence<SyntaxNode> {
        return when (node.type) {
            KtNodeTypes.CLASS, KtNodeTypes.OBJECT_DECLARATION -> {
                val body = node.findFirstChild(KtNodeTypes.CLASS_BODY)
                // A class with no body, such as `class A(val x: Int)`, has no CLASS_BODY child, so
                // its own children are searched instead.
                super.collectChildCodeBlockNodes(body ?: node)
            }
            else -> super.collectChildCodeBlockNodes(node)
        }
    }

    /**
     * Skips a leading doc comment and whitespace, then stops before '=' or the block body. Nodes
     * with empty text and trailing whitespace are removed, so `fun f(x: Int) = x + 1` gives `fun
     * f(x: Int)`.
     */
    private fun getFunctionDeclaration(node: SyntaxNode) = node.children()
        .dropWhile { it.type == KtTokens.DOC_COMMENT || it.type == KtTokens.WHITE_SPACE }
        .takeWhile { it.type != KtTokens.EQ && it.type != KtNodeTypes.BLOCK }
        .filter { it.text.isNotEmpty() }
        .toList()
        .dropLastWhile { it.type == KtTokens.WHITE_SPACE }
        .toCodeElement()

    private fun getFunctionBody(node: SyntaxNode): CodeElement? {
        val children = node.children()

        // Expression body: everything from '=' onwards
        if (children.any { it.type == KtTokens.EQ }) {
            // The body keeps the '=' token, so the example above yields `= x + 1`.
            return children
                .dropWhile { it.type != KtTokens.EQ }.toCodeElement()
        }

        // Declarations with no BLOCK child, such as abstract functions, get whatever this returns
        // for no match.
        return node.childrenToCodeElement { it.type == KtNodeTypes.BLOCK }
    }

    private fun getIdentifier(node: SyntaxNode) =
        if (node.type == KtNodeTypes.SECONDARY_CONSTRUCTOR)
            /**
             * A secondary constructor has no IDENTIFIER child, so every child before its parameter
             * list serves as its identifier.
             */
            node.children()
                .takeWhile { it.type != KtNodeTypes.VALUE_PARAMETER_LIST }.toCodeElement()
        else
            node.getIdentifier(KtTokens.IDENTIFIER)

    /**
     * `class A : B { ... }` gives `class A : B`, with the whitespace before the brace trimmed.
     */
    private fun getClassDeclaration(node: SyntaxNode) = node.children()
        .dropWhile { it.type == KtTokens.DOC_COMMENT || it.type == KtTokens.WHITE_SPACE }
        .takeWhile { it.type != KtNodeTypes.CLASS_BODY }
        .toList()
        .dropLastWhile { it.type == KtTokens.WHITE_SPACE }
        .toCodeElement()
}
