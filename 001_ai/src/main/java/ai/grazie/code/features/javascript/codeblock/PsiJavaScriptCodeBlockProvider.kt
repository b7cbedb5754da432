/*
 * Turns a JavaScript/JSX syntax tree into CodeBlock records for classes, function declarations,
 * and var, expression or field statements that bind a function or class expression. A node is
 * accepted only if it sits directly under the file node or if every node between it and the outer
 * end of its ancestor chain is a class. Each block splits the node's children into a declaration
 * part (the text before the body, with comments removed) and a body part, both trimmed of
 * surrounding whitespace, and adds the first doc comment child. For class expressions,
 * collectChildCodeBlockNodes descends into the bound class expression so its members can be
 * reached.
 */
package ai.grazie.code.features.javascript.codeblock

import ai.grazie.code.features.common.resolve.plus
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.insight.model.CodeBlock
import ai.grazie.code.insight.model.CodeBlockType
import ai.grazie.code.insight.model.CodeElement
import ai.grazie.code.insight.psi.codeblock.PsiCodeBlockProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.startOffsetAsInt
import ai.grazie.code.insight.psi.textAsStr
import fleet.com.intellij.javascript.JsxPsiParser
import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider
import fleet.com.intellij.lang.javascript.JSFileElementTypes
import fleet.com.intellij.lang.javascript.JSStubElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild

class PsiJavaScriptCodeBlockProvider<Path>(
  documentProvider: DocumentProvider<Path, *>
) : PsiCodeBlockProvider<Path>(documentProvider) {
  companion object {
    /**
     * Placed between declaration and body only when a body exists, so a block without a body gets
     * no separator.
     */
    private const val DELIMITER = " "

    /**
     * Statement kinds that may bind a function or class expression; isFunctionExpression and
     * isClassExpression return true only for these.
     */
    private val expressionNodeTypes = TokenSet.create(
      JSStubElementTypes.VAR_STATEMENT,
      JSElementTypes.EXPRESSION_STATEMENT,
      BasicJavaScriptStubElementTypes.FIELD_STATEMENT,
    )
    internal val bindingNodeTypes = TokenSet.create(
      JSStubElementTypes.ASSIGNMENT_EXPRESSION,
      JSStubElementTypes.VARIABLE,
      BasicJavaScriptStubElementTypes.FIELD,
    )
  }

  override val parser: FleetPsiParser = JsxPsiParser() as FleetPsiParser
  override val ignoredTypes: TokenSet = TokenSet.create(
    JSStubElementTypes.IMPORT_STATEMENT,
    JSStubElementTypes.PACKAGE_STATEMENT,
    JSStubElementTypes.OBJECT_LITERAL_EXPRESSION,
  )
  /**
   * Joins the declaration kinds with the expression statements, so `const f = function() {}` is
   * matched as a VAR_STATEMENT and classified later by isFunctionExpression.
   */
  override val matchedTypes: TokenSet = plus(
    TokenSet.create(
      BasicJavaScriptStubElementTypes.CLASS,
      JSStubElementTypes.FUNCTION_DECLARATION,
    ),
    expressionNodeTypes,
  )

  override fun extractCodeBlock(node: SyntaxNode): CodeBlock? {
    // A nested node, such as a function inside a function body, yields null here, because its
    // ancestor chain also contains non-class nodes.
    val codeBlock: CodeBlock? = if (isTopLevel(node) || declaredWithinReachableClass(node)) when {
      node.type == BasicJavaScriptStubElementTypes.CLASS -> {
        val declaration = getClassDeclaration(node) ?: return null
        val body = getClassBody(node)
        // The doc comment is the first DOC_COMMENT child, if any; a class without a header yields
        // no block at all.
        CodeBlock(
          CodeBlockType.CLASS,
          getIdentifier(node),
          declaration,
          body?.let { DELIMITER },
          body,
          firstChildToCodeElement(node, JSTokenTypes.DOC_COMMENT),
        )
      }

      node.type == JSStubElementTypes.FUNCTION_DECLARATION -> {
        // Everything before the first block statement, e.g. `function f(a)` from `function f(a) {
        // … }`, with comments removed, forms the signature; if it is empty the whole block is
        // dropped.
        val declaration = node.children().takeWhile { !isBlockStatement(it) }
          .let(::removeComment)
          .let(::trimWhitespaces)
          .let(::toCodeElement) ?: return null
        // The body starts at the first block statement and is null when the function has none.
        val body = node.children().dropWhile { !isBlockStatement(it) }
          .let(::trimWhitespaces)
          .let(::toCodeElement)
        CodeBlock(
          CodeBlockType.FUNCTION,
          getIdentifier(node),
          declaration,
          body?.let { DELIMITER },
          body,
          firstChildToCodeElement(node, JSTokenTypes.DOC_COMMENT),
        )
      }

      // This branch is checked before isClassExpression, so a statement that binds a function
      // expression always becomes a FUNCTION block.
      isFunctionExpression(node) -> {
        val declaration = getFunctionExpressionDeclaration(node) ?: return null
        // `a.b = function() {}` is an expression statement with an assignment, so its name is the
        // text `a.b`; `let f = function() {}` takes the variable's identifier instead.
        val identifier = if (isAssignmentExpression(node)) getAssignmentIdentifier(node)
        else getExpressionIdentifier(node)
        // The body is taken from the function expression inside the binding, not from the
        // statement itself.
        val function = binding(node)?.findFirstChild(JSStubElementTypes.FUNCTION_EXPRESSION) ?: return null
        val body = function.children().dropWhile { !isBlockStatement(it) }
          .let(::trimWhitespaces)
          .let(::toCodeElement)
        CodeBlock(
          CodeBlockType.FUNCTION,
          identifier,
          declaration,
          body?.let { DELIMITER },
          body,
          firstChildToCodeElement(node, JSTokenTypes.DOC_COMMENT),
        )
      }

      isClassExpression(node) -> {
        val declaration = getClassExpressionDeclaration(node) ?: return null
        // Here the body comes from the class expression inside the binding, while the doc comment
        // still comes from the enclosing statement.
        val klass = binding(node)?.findFirstChild(BasicJavaScriptStubElementTypes.CLASS_EXPRESSION) ?: return null
        val body = getClassBody(klass)
        val identifier = if (isAssignmentExpression(node)) getAssignmentIdentifier(node)
        else getExpressionIdentifier(node)
        CodeBlock(
          CodeBlockType.CLASS,
          identifier,
          declaration,
          body?.let { DELIMITER },
          body,
          firstChildToCodeElement(node, JSTokenTypes.DOC_COMMENT),
        )
      }

      else -> null
    }
    else null

    return codeBlock
  }

  /**
   * For a statement that binds a class expression, the candidates are the class expression's own
   * children, keeping only matched kinds and nested function or class expressions; if the binding
   * or the class expression is missing, the base behaviour is used.
   */
  override fun collectChildCodeBlockNodes(node: SyntaxNode): Sequence<SyntaxNode> = when {
    isClassExpression(node) -> binding(node)?.findFirstChild(BasicJavaScriptStubElementTypes.CLASS_EXPRESSION)?.let { classExpression ->
      classExpression.children().filter { child ->
        child.elementTypeIn(matchedTypes) || isClassExpression(child) || isFunctionExpression(child)
      }
    } ?: super.collectChildCodeBlockNodes(node)
    else -> super.collectChildCodeBlockNodes(node)
  }

  private fun binding(node: SyntaxNode): SyntaxNode? = node.findFirstChild(PsiJavaScriptCodeBlockProviderBindingClosure)
  private fun grandparent(node: SyntaxNode): SyntaxNode? = node.parent()?.parent()
  /**
   * Only direct children of the file node count; a node without a parent is not top level.
   */
  private fun isTopLevel(node: SyntaxNode): Boolean =
    node.parent()?.type == JSFileElementTypes.FILE

  /**
   * The generated chain is taken without the node itself and without its last element; the result
   * is true only when something remains and every remaining node is a CLASS or CLASS_EXPRESSION.
   * The list is built once for each of the two tests.
   */
  private fun declaredWithinReachableClass(node: SyntaxNode): Boolean = generateSequence(node, PsiJavaScriptCodeBlockProviderDeclaredWithinReachableClassAncestorsClosure)
    .drop(1)
    .toList()
    .dropLast(1)
    .let { it.isNotEmpty() }
    && generateSequence(node, PsiJavaScriptCodeBlockProviderDeclaredWithinReachableClassAncestorsClosure)
    .drop(1)
    .toList()
    .dropLast(1)
    .all { ancestorNode -> ancestorNode.elementTypeIn(TokenSet.create(
      BasicJavaScriptStubElementTypes.CLASS,
      BasicJavaScriptStubElementTypes.CLASS_EXPRESSION,
    )) }

  /**
   * True only for an expressionNodeTypes statement whose binding child directly contains a
   * FUNCTION_EXPRESSION.
   */
  private fun isFunctionExpression(node: SyntaxNode): Boolean =
    node.elementTypeIn(expressionNodeTypes)
      && binding(node)
      ?.findFirstChild(JSStubElementTypes.FUNCTION_EXPRESSION)
      ?.let { true }
      ?: false

  private fun isClassExpression(node: SyntaxNode): Boolean =
    node.elementTypeIn(expressionNodeTypes)
      && binding(node)
      ?.findFirstChild(BasicJavaScriptStubElementTypes.CLASS_EXPRESSION)
      ?.let { true }
      ?: false

  private fun isBlockStatement(node: SyntaxNode): Boolean =
    node.elementTypeIn(JSExtendedLanguagesTokenSetProvider.BLOCK_STATEMENTS)

  /**
   * Names a var or field statement after the first VARIABLE or FIELD child found by the closure,
   * using that child's IDENTIFIER.
   */
  private fun getExpressionIdentifier(node: SyntaxNode): CodeElement? {
    val expectedAssignmentNodeTypes = TokenSet.create(
      JSStubElementTypes.VARIABLE,
      BasicJavaScriptStubElementTypes.FIELD,
    )
    return node.findFirstChild(PsiJavaScriptCodeBlockProviderGetExpressionIdentifierAssignmentClosure(expectedAssignmentNodeTypes))?.let { assignment ->
      getIdentifier(assignment)
    }
  }

  /**
   * Returns the text and start offset of the assignment's definition expression, e.g.
   * `obj.handler` in `obj.handler = function() {}`, or null if either level is missing.
   */
  private fun getAssignmentIdentifier(node: SyntaxNode): CodeElement? =
    node.findFirstChild(JSStubElementTypes.ASSIGNMENT_EXPRESSION)
      ?.findFirstChild(JSStubElementTypes.DEFINITION_EXPRESSION)
      ?.let { exp -> CodeElement(exp.textAsStr, exp.startOffsetAsInt) }

  /**
   * Builds the header by joining three runs of children: the statement's leading part with
   * comments removed, the binding's left side, and the class expression's head. It returns null if
   * the statement kind, the binding or the class expression is missing.
   */
  private fun getClassExpressionDeclaration(node: SyntaxNode): CodeElement? {
    if (!node.elementTypeIn(expressionNodeTypes))
      return null

    val binding = node.findFirstChild(PsiJavaScriptCodeBlockProviderGetClassExpressionDeclarationBindingClosure)
      ?: return null
    val begin = node.children()
      .takeWhile(PsiJavaScriptCodeBlockProviderGetClassExpressionDeclarationBeginClosure)
      .let { nodes -> removeComment(nodes) }
    val lhs = binding.children()
      .takeWhile(PsiJavaScriptCodeBlockProviderGetClassExpressionDeclarationEndLhsClosure1x1)
    val rhs = binding.findFirstChild(BasicJavaScriptStubElementTypes.CLASS_EXPRESSION)
      ?.let { exp -> exp.children().takeWhile(PsiJavaScriptCodeBlockProviderGetClassExpressionDeclarationEndRhsClosure1x1) }
      ?: return null

    return (begin + lhs + rhs)
      .let(::trimWhitespaces)
      .let(::toCodeElement)
  }

  private fun getFunctionExpressionDeclaration(node: SyntaxNode): CodeElement? {
    if (!node.elementTypeIn(expressionNodeTypes))
      return null

    val binding = node.findFirstChild(PsiJavaScriptCodeBlockProviderGetFunctionExpressionDeclarationBindingClosure)
      ?: return null
    val begin = node.children()
      .takeWhile(PsiJavaScriptCodeBlockProviderGetFunctionExpressionDeclarationBeginClosure)
      .let { nodes -> removeComment(nodes) }
    val lhs = binding.children()
      .takeWhile(PsiJavaScriptCodeBlockProviderGetFunctionExpressionDeclarationEndLhsClosure1x1)
    // The right part stops at the block statement, so `const f = function (x) { … }` yields only
    // the text before the body.
    val rhs = binding.findFirstChild(JSStubElementTypes.FUNCTION_EXPRESSION)
      ?.let { exp -> exp.children().takeWhile { !isBlockStatement(it) } }
      ?: return null

    return (begin + lhs + rhs)
      .let(::trimWhitespaces)
      .let(::toCodeElement)
  }

  private fun getClassBody(node: SyntaxNode): CodeElement? {
    val nodes = node.children()

    // Without a left brace child there is no body, so null is returned and the block gets no
    // delimiter.
    return if (nodes.any { it.type == JSTokenTypes.LBRACE })
      nodes.dropWhile(PsiJavaScriptCodeBlockProviderGetClassBodyClosure2)
        .let(::trimWhitespaces)
        .let(::toCodeElement)
    else
      null
  }

  /**
   * The class header is formed from the leading children up to where the closure stops, with
   * comments removed and whitespace trimmed.
   */
  private fun getClassDeclaration(node: SyntaxNode): CodeElement? = node.children()
    .takeWhile(PsiJavaScriptCodeBlockProviderGetClassDeclarationClosure)
    .let(::removeComment)
    .let(::trimWhitespaces)
    .let(::toCodeElement)

  /**
   * True only for an expression statement with a direct assignment child; var and field statements
   * always go through getExpressionIdentifier.
   */
  private fun isAssignmentExpression(node: SyntaxNode): Boolean =
    node.type == JSElementTypes.EXPRESSION_STATEMENT
      && node.findFirstChild(JSStubElementTypes.ASSIGNMENT_EXPRESSION)
      ?.let { true }
      ?: false

  private fun getIdentifier(node: SyntaxNode): CodeElement? = getIdentifier(node, JSTokenTypes.IDENTIFIER)
  /**
   * Trailing WHITE_SPACE nodes are dropped after turning the sequence into a list, since a
   * sequence cannot be trimmed from its end.
   */
  private fun trimWhitespaces(nodes: Sequence<SyntaxNode>): Sequence<SyntaxNode> = nodes
    .dropWhile(PsiJavaScriptCodeBlockProviderTrimWhitespacesClosure)
    .toList()
    .dropLastWhile { it.type == JSTokenTypes.WHITE_SPACE }
    .asSequence()

  /**
   * Used only on declaration parts, never on bodies, so comments inside a body are kept.
   */
  private fun removeComment(nodes: Sequence<SyntaxNode>): Sequence<SyntaxNode> = nodes
    .filter(PsiJavaScriptCodeBlockProviderRemoveCommentClosure)
}
