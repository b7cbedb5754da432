/*
 * Adapts the shared local resolver to Python by supplying the identifier token, the node types
 * that open a scope, and the declaration node types a name can match. The resolution logic itself
 * lives in the base class. scopeFilter only widens the base scope test: for an identifier written
 * as `self.x`, it also accepts an `__init__` function declaration as a scope, since that is where
 * such attributes are assigned.
 */
package ai.grazie.code.features.python.resolve

import ai.grazie.code.features.common.resolve.CommonLocalResolveProvider
import ai.grazie.code.features.common.resolve.plus
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.PyElementTypes
import fleet.com.jetbrains.python.PyTokenTypes
import fleet.com.jetbrains.python.psi.PyFileElementType

class PythonLocalResolveProvider<Path, Document>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
): CommonLocalResolveProvider<Path, Document>(
    languageProvider, documentProvider, syntaxNodeProvider
) {
    override val language: Language = Language.python

    override val identifierType: IElementType = PyTokenTypes.IDENTIFIER

    /**
     * Function and class declarations, the whole file and every statement-list type each count as
     * a scope. The plus helper from the common resolve package joins the plain set with the
     * STATEMENT_LISTS token set.
     */
    override val scopeDefinitionElementTypes: TokenSet = setOf(
        PyElementTypes.FUNCTION_DECLARATION,
        PyElementTypes.CLASS_DECLARATION,
        PyFileElementType
    ) + PyElementTypes.STATEMENT_LISTS

    /**
     * Candidate declaration nodes are parameters, class and function declarations, assignment
     * targets and assignment expressions.
     */
    override val matchNodeTypes: TokenSet = TokenSet.create(
        PyElementTypes.NAMED_PARAMETER,
        PyElementTypes.CLASS_DECLARATION,
        PyElementTypes.FUNCTION_DECLARATION,
        PyElementTypes.TARGET_EXPRESSION,
        PyElementTypes.ASSIGNMENT_EXPRESSION
    )

    override fun scopeFilter(node: SyntaxNode, currentScope: SyntaxNode, context: NodeFilterContext): Boolean {
        return super.scopeFilter(node, currentScope, context) || (
                // Declaration `self.` can be found in the scope of the `__init__` method
                referenceToSelf(context.identifierUnderCaret) && isInitMethod(node)
        )
    }

    /**
     * Tests the text of the whole reference, so `self.s` qualifies while a bare `s` or `other.s`
     * does not. The result is false if the parent is not a reference expression or if its text is
     * null.
     */
    private fun referenceToSelf(identifier: SyntaxNode): Boolean {
        // parent of the identifier node under caret should be a `reference`
        // reference can have a `qualifier`, and, for instance, `self.s` is indeed a reference with a `qualifier` `self`
        val reference = identifier.parent()?.takeIf { it.type == PyElementTypes.REFERENCE_EXPRESSION } ?: return false
        return reference.text?.startsWith("self.") ?: false
    }

    /**
     * The first identifier child of a function declaration is taken as its name. Any other node
     * type, or a function with no identifier child, returns false.
     */
    private fun isInitMethod(node: SyntaxNode): Boolean {
        if (node.type == PyElementTypes.FUNCTION_DECLARATION) {
            val nameIdentifier = node.findFirstChild(PyTokenTypes.IDENTIFIER)
            return nameIdentifier?.text == "__init__"
        }
        return false;
    }
}
