/*
 * Resolves the identifier at a caret offset to a declaration in the same file by searching syntax
 * scopes from the innermost outward. The document text is parsed, the identifier covering the
 * caret is found, and then each scope-defining ancestor is searched in turn. The search looks for
 * a node of a match type that has a direct identifier child with the same text, and the first hit
 * ends the search. Subclasses supply the language and token sets and can narrow each scope's
 * search by overriding scopeFilter.
 */
package ai.grazie.code.features.common.resolve

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.LocalResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import kotlinx.coroutines.runBlocking

abstract class CommonLocalResolveProvider<Path, Document>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, Document>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : LocalResolveProvider<Path, Long> {
    abstract val language: Language
    abstract val identifierType: IElementType
    abstract val scopeDefinitionElementTypes: TokenSet
    abstract val matchNodeTypes: TokenSet

    protected open fun scopeFilter(node: SyntaxNode, currentScope: SyntaxNode, context: NodeFilterContext): Boolean =
        notSiblingScope(node, currentScope)

    /**
     * Accepts the scope being searched, but rejects any other node whose type defines a scope.
     */
    protected open fun notSiblingScope(node: SyntaxNode, currentScope: SyntaxNode): Boolean =
        node == currentScope || !node.definesScope

    private fun SyntaxNode.isIdentifier(): Boolean =
        type == identifierType

    private val SyntaxNode.definesScope: Boolean
        get() = elementTypeIn(scopeDefinitionElementTypes)

    /**
     * runBlocking blocks the calling thread until the language lookup finishes.
     */
    override fun isApplicable(path: Path): Boolean =
        runBlocking { languageProvider.language(path) == language }

    override suspend fun resolve(path: Path, caretOffset: Long): List<SourcePosition<Path>> {
        // A path with no document text gives an empty result, not an error.
        val documentText = Documents.textByPath(documentProvider, path) ?: return emptyList()
        val syntaxNode = syntaxNodeProvider.parse(documentText, language)

        // get identifier under caret
        val identifierUnderCaret = syntaxNode
            .descendants()
            .firstOrNull { caretOffset in it.startOffset..it.endOffset && it.isIdentifier() }
            ?: return emptyList()
        // The caret test includes endOffset, so a caret just after an identifier still selects it;
        // the first match in descendant order is used.
        val nameUnderCaret = identifierUnderCaret.text
        // If no ancestor defines a scope, the seed is null, generateSequence yields nothing and
        // resolve returns an empty list.
        val currentScope = identifierUnderCaret.ancestors().firstOrNull { it.definesScope }

        val context = NodeFilterContext(identifierUnderCaret, documentText)
        // for each scope: search all nodes matching name, prefer ones on top and in currently unwound scopes
        generateSequence(seed = currentScope, nextFunction = { scope ->
            scope.ancestors().firstOrNull { it.definesScope }
        }).forEach { scope ->
            val scopeDefiningPossibleTargets = scope.descendants { node -> scopeFilter(node, scope, context) }
                .filter { it.elementTypeIn(matchNodeTypes) }
            // Within one scope, the first candidate in descendant order with a matching name wins,
            // so earlier declarations take precedence.
            val target = scopeDefiningPossibleTargets.firstNotNullOfOrNull { possibleTarget ->
                possibleTarget.nameIdentifiers().firstOrNull { it.text == nameUnderCaret }
            }
            if (target != null) {
                return listOf(SourcePosition(path, target.startOffset.toInt()))
            }
        }
        return emptyList()
    }

    /**
     * Only direct children are checked, so identifiers nested deeper inside a candidate never
     * count as its name.
     */
    private fun SyntaxNode.nameIdentifiers(): Sequence<SyntaxNode> =
        children().filter { it.isIdentifier() }

    /**
     * Passed to scopeFilter so that overrides can use the caret identifier and the full text.
     */
    data class NodeFilterContext(
        val identifierUnderCaret: SyntaxNode,
        val documentText: String
    )
}
