/*
 * Turns parsed Java syntax nodes into CodeBlock records for classes and methods. The parser and
 * the ignored and matched token sets are supplied to the PsiCodeBlockProvider base, and
 * extractCodeBlock maps a single node. Each CodeBlock pairs the identifier with the header text
 * before the body, the body itself, and the node's first doc comment.
 */
package ai.grazie.code.features.java.codeblock

import ai.grazie.code.features.java.JavaPsiParser
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.insight.model.CodeBlock
import ai.grazie.code.insight.model.CodeBlockType
import ai.grazie.code.insight.model.CodeElement
import ai.grazie.code.insight.psi.codeblock.PsiCodeBlockProvider
import ai.grazie.code.insight.psi.elementTypeIn
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.impl.source.BasicJavaElementType
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.java.impl.source.tree.JavaDocElementType
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children

class PsiJavaCodeBlockProvider<Path>(
  documentProvider: DocumentProvider<Path, *>
) : PsiCodeBlockProvider<Path>(documentProvider) {

  override val parser: FleetPsiParser = JavaPsiParser()

  override val ignoredTypes: TokenSet = TokenSet.create(
    JavaElementType.BASIC_PACKAGE_STATEMENT,
    JavaElementType.BASIC_IMPORT_LIST
  )

  override val matchedTypes: TokenSet = TokenSet.create(
    JavaElementType.CLASS,
    JavaElementType.METHOD
  )

  /**
   * Any other node type, or a class or method whose declaration yields no element, gives null.
   */
  override fun extractCodeBlock(node: SyntaxNode): CodeBlock? = when (node.type) {
    JavaElementType.CLASS -> {
      val declaration = node.getClassDeclaration() ?: return null
      CodeBlock(
        CodeBlockType.CLASS,
        node.getIdentifier(),
        declaration,
        " ",
        node.getClassBody(),
        node.firstChildToCodeElement(JavaDocElementType.DOC_COMMENT)
      )
    }

    JavaElementType.METHOD -> {
      val declaration = node.getMethodDeclaration() ?: return null
      CodeBlock(
        CodeBlockType.FUNCTION,
        node.getIdentifier(),
        declaration,
        " ",
        node.childrenToCodeElement { child ->
          child.type == JavaElementType.BASIC_CODE_BLOCK
        },
        node.firstChildToCodeElement(JavaDocElementType.DOC_COMMENT)
      )
    }

    else -> null
  }

  /**
   * The body runs from the first `{` child to the node's end, so for `class A extends B { int x;
   * }` it covers `{ int x; }`; a node without a brace has no body.
   */
  private fun SyntaxNode.getClassBody(): CodeElement? = when {
    children().any { child -> child.type == JavaTokenType.LBRACE } -> {
      children().dropWhile { child ->
        child.type != JavaTokenType.LBRACE
      }.toCodeElement()
    }

    else -> null
  }

  private fun SyntaxNode.getIdentifier(): CodeElement? =
    getIdentifier(JavaTokenType.IDENTIFIER)

  private fun SyntaxNode.getClassDeclaration(): CodeElement? =
    children()
      .dropWhile { child ->
        child.elementTypeIn(TokenSet.create(JavaDocElementType.DOC_COMMENT, JavaTokenType.WHITE_SPACE))
      }
      .takeWhile { child ->
        child.type != JavaTokenType.LBRACE
      }
      .filter { child ->
        child.text.isNotEmpty()
      }
      .toList()
      .dropLastWhile { child ->
        child.type == JavaTokenType.WHITE_SPACE
      }
      .toCodeElement()

  /**
   * The header stops at the method's code block, so a method without one, such as an abstract
   * method, keeps every remaining child, including its `;`.
   */
  private fun SyntaxNode.getMethodDeclaration(): CodeElement? =
    children()
      .dropWhile { child ->
        child.elementTypeIn(TokenSet.create(JavaDocElementType.DOC_COMMENT, JavaTokenType.WHITE_SPACE))
      }
      .takeWhile { child ->
        child.type != BasicJavaElementType.BASIC_CODE_BLOCK
      }
      .filter { child ->
        child.text.isNotEmpty()
      }
      .toList()
      .dropLastWhile { child ->
        child.type == JavaTokenType.WHITE_SPACE
      }
      .toCodeElement()
}
