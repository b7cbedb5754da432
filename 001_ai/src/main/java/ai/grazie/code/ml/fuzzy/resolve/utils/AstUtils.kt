/*
 * Parses source text into a syntax tree for Java, Kotlin, Python, JavaScript or TypeScript and
 * finds nodes in that tree: identifiers and calls at an offset, method declarations, all calls,
 * the enclosing class name, modifiers and call receivers. getAst produces the tree. The offset
 * lookups return nodes that getMethodDeclarationNode turns into a declaration, and
 * getClassIdentifier and extractModifiers then read from that declaration. For other languages the
 * functions return null, an empty sequence or an empty string, so each caller must handle those
 * results.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import ai.grazie.code.features.java.JavaPsiParser
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.getTextAsStr

import fleet.com.intellij.javascript.JsxPsiParser
import fleet.com.intellij.javascript.TxPsiParser
import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.parsing.builder.parse
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.descendantsByOffset
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.PyElementTypes
import fleet.com.jetbrains.python.PyTokenTypes
import fleet.com.jetbrains.python.PythonPsiParser
import fleet.org.jetbrains.kotlin.KotlinPsiParser
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens

/**
 * Class declaration node types across the supported languages; getClassIdentifier returns a name
 * only when the enclosing node has one of these types.
 */
private val classTypes: Set<IElementType> = setOf(
        KtNodeTypes.CLASS,
        JavaElementType.CLASS,
        PyElementTypes.CLASS_DECLARATION,
        BasicJavaScriptStubElementTypes.CLASS,
        BasicJavaScriptStubElementTypes.TYPESCRIPT_CLASS,
)

/**
 * Identifier token types from the four token sets, shared at module level.
 */
internal val identifierTypes: Set<IElementType> = setOf(
        KtTokens.IDENTIFIER,
        JavaTokenType.IDENTIFIER,
        PyTokenTypes.IDENTIFIER,
        JSTokenTypes.IDENTIFIER,
)

/**
 * Each language has its own parser, with JavaScript parsed as JSX. Any other language yields null,
 * so callers must check for a missing tree.
 */
fun getAst(text: String, language: Language): SyntaxNode? = when (language) {
    Language.java -> JavaPsiParser().parse(text)
    Language.kotlin -> KotlinPsiParser().parse(text)
    Language.python -> PythonPsiParser().parse(text)
    Language.javaScript -> JsxPsiParser().parse(text)
    Language.typeScript -> TxPsiParser().parse(text)
    else -> null
}

/**
 * Returns the first node in descendantsByOffset order whose type is that language's identifier
 * token. The result is null when no such node covers the offset, or when the language is
 * unsupported because the predicate is then always false.
 */
fun getIdentifierAtOffset(ast: SyntaxNode, language: Language, offset: Int): SyntaxNode? = ast.descendantsByOffset(offset).find {
    val startNode = it
    when (language) {
        Language.java -> startNode.type == JavaTokenType.IDENTIFIER
        Language.kotlin -> startNode.type == KtTokens.IDENTIFIER
        Language.python -> startNode.type == PyTokenTypes.IDENTIFIER
        Language.javaScript, Language.typeScript -> startNode.type == JSTokenTypes.IDENTIFIER
        else -> false
    }
}

/**
 * Uses findLast, unlike getIdentifierAtOffset. When several call expressions cover the caret, as
 * in foo(bar()) with the caret on bar, the one picked is the last in descendantsByOffset order.
 */
fun getCallUnderCaret(ast: SyntaxNode, language: Language, caretOffset: Int): SyntaxNode? {
    return ast
            .descendantsByOffset(caretOffset).findLast {
                when (language) {
                    Language.java -> it.type == JavaElementType.METHOD_CALL_EXPRESSION
                    Language.kotlin -> it.type == KtNodeTypes.CALL_EXPRESSION
                    Language.python -> it.type == PyElementTypes.CALL_EXPRESSION
                    Language.javaScript, Language.typeScript -> it.type == BasicJavaScriptStubElementTypes.CALL_EXPRESSION
                    else -> false
                }
            }
}

/**
 * Matches by equal start and end offsets, not by node identity, so definitionIdentifier must come
 * from a parse of the same text as ast. A null identifier returns null at once.
 */
fun getMethodDeclarationNode(ast: SyntaxNode, language: Language, definitionIdentifier: SyntaxNode?): SyntaxNode? {
    if (definitionIdentifier == null)
        return null

    val methodDeclarationNode = when (language) {
        // A candidate matches only if its first direct IDENTIFIER child spans exactly the
        // definition's range. For example, an identifier at 10..13 matches a candidate whose first
        // identifier is also 10..13.
        Language.java -> ast.descendants().filter(AstUtilsGetMethodDeclarationNodeClosure).firstOrNull { method ->
            val node = method.findFirstChild(JavaTokenType.IDENTIFIER)
            node != null && (node.startOffset == definitionIdentifier.startOffset && node.endOffset == definitionIdentifier.endOffset)
        }

        Language.kotlin -> {
            val function = ast.descendants().filter(AstUtilsGetMethodDeclarationNodeClosure3).firstOrNull { method ->
                val identifier = method.findFirstChild(KtTokens.IDENTIFIER)
                identifier != null && (identifier.startOffset == definitionIdentifier.startOffset && identifier.endOffset == definitionIdentifier.endOffset)
            }
            // Fallback for Kotlin: when no candidate matched, the result is the identifier's
            // parent's first child accepted by AstUtilsGetMethodDeclarationNodeClosure5. It is
            // null if there is no parent or no such child.
            function ?: definitionIdentifier.parent()?.let { parent ->
                parent.findFirstChild(AstUtilsGetMethodDeclarationNodeClosure5)
            }
        }

        Language.python -> {
            // Python accepts a match on any direct IDENTIFIER child, not only the first one.
            ast.descendants().filter(AstUtilsGetMethodDeclarationNodeClosure6).firstOrNull { method ->
                method.children().any {
                    it.type == PyTokenTypes.IDENTIFIER && (it.startOffset == definitionIdentifier.startOffset && it.endOffset == definitionIdentifier.endOffset)
                }
            }
        }

        Language.javaScript, Language.typeScript -> {
            // JavaScript and TypeScript share one branch and also match on any direct child
            // identifier.
            ast.descendants().filter(AstUtilsGetMethodDeclarationNodeClosure8).firstOrNull { method ->
                method.children().any {
                    it.type == JSTokenTypes.IDENTIFIER && (it.startOffset == definitionIdentifier.startOffset && it.endOffset == definitionIdentifier.endOffset)
                }
            }
        }

        else -> null

    }
    return methodDeclarationNode
}

/**
 * Returns a lazy filter over all descendants, so the tree is walked only when the sequence is
 * consumed. Unsupported languages get an empty sequence.
 */
fun getFunctionsCalls(ast: SyntaxNode, language: Language): Sequence<SyntaxNode> {
    return when (language) {
        Language.java -> ast.descendants().filter(AstUtilsGetFunctionsCallsClosure)
        Language.kotlin -> ast.descendants().filter(AstUtilsGetFunctionsCallsClosure2)
        Language.python -> ast.descendants().filter(AstUtilsGetFunctionsCallsClosure3)
        Language.javaScript, Language.typeScript -> ast.descendants().filter(AstUtilsGetFunctionsCallsClosure4)
        else -> emptySequence()
    }
}


/**
 * Steps up one level, and one more when that parent is a Kotlin CLASS_BODY or Python
 * STATEMENT_LIST, which sit between members and their class. For example, a Kotlin function climbs
 * CLASS_BODY to reach CLASS. An empty string comes back when a parent is missing, the node is not
 * a class type, or no name child is found.
 */
fun getClassIdentifier(methodDeclarationNode: SyntaxNode): String {
    var parentClassNode = methodDeclarationNode.parent() ?: return ""
    if (parentClassNode.type in setOf(KtNodeTypes.CLASS_BODY, PyElementTypes.STATEMENT_LIST)) {
        parentClassNode = parentClassNode.parent() ?: return ""
    }

    if (parentClassNode.type !in classTypes) {
        return ""
    }
    val node = parentClassNode.findFirstChild(AstUtilsGetClassIdentifierClosure)
    return node?.getTextAsStr() ?: ""
}

/**
 * Kotlin keeps only children passing AstUtilsExtractModifiersClosure2, while Java and
 * JavaScript/TypeScript map every child. The result is null when the method has no child accepted
 * by that language's first closure. Python and other languages get an empty list instead of null.
 */
fun extractModifiers(methodNode: SyntaxNode, language: Language): List<String>? {
    val modifiers = when (language) {
        Language.kotlin -> methodNode
                .findFirstChild(AstUtilsExtractModifiersClosure)
                ?.children()
                ?.filter(AstUtilsExtractModifiersClosure2)
                ?.map(AstUtilsExtractModifiersClosure3)

        Language.java -> methodNode
                .findFirstChild(AstUtilsExtractModifiersClosure4)
                ?.children()
                ?.map(AstUtilsExtractModifiersClosure5)

        Language.javaScript, Language.typeScript -> methodNode
                .findFirstChild(AstUtilsExtractModifiersClosure6)
                ?.children()
                ?.map(AstUtilsExtractModifiersClosure7)

        else -> emptySequence()
    }
    return modifiers?.toList()
}

/**
 * Returns the text of the receiver of a call node, or an empty string when none is found.
 */
fun getObjectIdentifier(node: SyntaxNode, language: Language): String {
    return when (language) {
        Language.java -> {
            if (node.children().toList().isNotEmpty()) {
                // preDotExpr = children of 1st level
                val objIdentifier = node.children().first()
                if (objIdentifier.type == JavaElementType.REFERENCE_EXPRESSION) {
                    var objIdentifier = objIdentifier
                    // Keeps moving to the last child while the current node still has a child
                    // accepted by AstUtilsGetObjectIdentifierClosure. The text returned is that of
                    // the node where this descent stops.
                    while (objIdentifier.findFirstChild(AstUtilsGetObjectIdentifierClosure) != null) {
                        objIdentifier = objIdentifier.children().last()
                    }
                    objIdentifier.getTextAsStr()
                } else ""
            } else ""
        }

        Language.kotlin -> {
            // Kotlin starts from the node's grandparent rather than the node, takes its first
            // child and unwinds nested dot-qualified expressions.
            val dotExpr = node.parent()
            val dotQualifiedExpr = dotExpr?.parent()
            if (dotQualifiedExpr != null && dotQualifiedExpr.children().toList().isNotEmpty()) {
                // preDotExpr = children of 1st level
                var preDotExpr = dotQualifiedExpr.children().first()
                while (preDotExpr.type == KtNodeTypes.DOT_QUALIFIED_EXPRESSION) {
                    // When the last part is a call, the loop moves to the receiver (first child);
                    // otherwise it moves to the last child. It stops at the first node that is not
                    // dot-qualified.
                    if (preDotExpr.children().last().type == KtNodeTypes.CALL_EXPRESSION) {
                        preDotExpr = preDotExpr.children().first()
                    } else {
                        preDotExpr = preDotExpr.children().last()
                    }
                }
                preDotExpr.getTextAsStr()
            } else ""
        }

        Language.python -> {
            if (node.children().toList().isNotEmpty()) {
                // preDotExpr = children of 1st level
                val preDotExpr = node.children().first()
                // When the first child is itself a call, as in chained f().g(), Python yields an
                // empty string.
                if (preDotExpr.type != PyElementTypes.CALL_EXPRESSION) {
                    val idNode = preDotExpr.findFirstChild(AstUtilsGetObjectIdentifierIdNodeClosure)
                    if (idNode != null) {
                        idNode.getTextAsStr()
                    } else ""
                } else ""
            } else ""
        }

        Language.javaScript, Language.typeScript -> {
            if (node.children().toList().isNotEmpty()) {
                // preDotExpr = children of 1st level
                val preDotExpr = node.children().first()
                // A class expression as the first child yields an empty string. Otherwise the text
                // of its first child accepted by AstUtilsGetObjectIdentifierIdNodeClosure2 is
                // returned, if there is one.
                if (preDotExpr.type != BasicJavaScriptStubElementTypes.CLASS_EXPRESSION) {
                    val idNode = preDotExpr.findFirstChild(AstUtilsGetObjectIdentifierIdNodeClosure2)
                    if (idNode != null) {
                        idNode.getTextAsStr()
                    } else ""
                } else ""
            } else ""
        }

        else -> ""
    }

}
