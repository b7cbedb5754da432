package ai.grazie.code.features.common.resolve

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.textByPath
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

/**
 * The algorithm of this implementation works in the following way:
 * 1. Get identifier under the caret
 * 1. Find current scope (= ancestral node that declares scope = [scopeDefinitionElementTypes])
 * 2. In current scope find any nodes that match [matchNodeTypes]
 * 3. Get possible variables from matched node
 * 4. Check possible variable name id matches with the target variable
 *      (text at the start of a caret)
 * 5. If matching variable was found, then return it
 * 6. If it was not found then repeat [3, 5] for the parent scope up to the root
 *
 * Note, that the implementation is very specific:
 * 1. The syntax should be tree based (parent-children structure, no need for annotations on the tree)
 * 2. Consider shadowing only in too primitive way (not based on the actual scope)
 */
abstract class CommonLocalResolveProvider<Path: Any, Document: Any?>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, Document>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>
) : LocalResolveProvider<Path> {
    abstract val language: Language
    abstract val identifierType: IElementType
    abstract val scopeDefinitionElementTypes: TokenSet
    abstract val matchNodeTypes: TokenSet

    /**
     * This blocks the calling thread until the language lookup finishes.
     */
    override fun isApplicable(path: Path): Boolean =
        runBlocking { languageProvider.language(path) == language }

    override suspend fun resolve(
        path: Path,
        caretOffset: Long
    ): List<SourcePosition<Path>> {
        // A path with no document text resolves to nothing rather than failing.
        val text = documentProvider.textByPath(path) ?: return emptyList()
        val syntaxNode = syntaxNodeProvider.parse(text, language)
        val identifierUnderCaret = syntaxNode
            .descendants()
            .find { it.startOffset..it.endOffset contains caretOffset && it.isIdentifier }
            ?: return emptyList()
        val nameUnderCaret = identifierUnderCaret.text

        val scopes = generateSequence(
            seed = identifierUnderCaret.ancestors().firstOrNull { it.definesScope }
        ) { scope ->
            scope.ancestors(withSelf = false).firstOrNull { it.definesScope }
        }

        val nodeFilterContext = NodeFilterContext(identifierUnderCaret = identifierUnderCaret, documentText = text)
        // Scopes are mapped lazily, so an outer scope is searched only when the scope before it
        // produced no match; the first non-empty result is returned.
        return scopes.map { scope ->
            scope.descendants { node -> scopeFilter(node, scope, nodeFilterContext) }
                .filter { it.elementTypeIn(matchNodeTypes) }
                .flatMap { it.nameIdentifiers() }
                .find { it.text == nameUnderCaret }
                ?.let { listOf(SourcePosition(path, it.startOffset.toInt())) }
                ?: emptyList()
        }.firstOrNull { it.isNotEmpty() } ?: emptyList()
    }

    protected open fun scopeFilter(node: SyntaxNode, currentScope: SyntaxNode, context: NodeFilterContext): Boolean =
        notSiblingScope(node, currentScope = currentScope)

    /**
     * Nodes that define their own scope are rejected unless they are the current scope, so
     * declarations nested in inner scopes are not taken as visible here.
     */
    protected open fun notSiblingScope(node: SyntaxNode, currentScope: SyntaxNode): Boolean =
        node == currentScope || !node.definesScope // If it is declared in current scope, it is not shadowed

    private val SyntaxNode.isIdentifier: Boolean
        get() = type == identifierType

    private val SyntaxNode.definesScope: Boolean
        get() = elementTypeIn(scopeDefinitionElementTypes)

    /**
     * Only direct identifier children of a matched node count as its declared names; deeper
     * identifiers are ignored.
     */
    private fun SyntaxNode.nameIdentifiers(): Sequence<SyntaxNode> =
        children().filter { it.isIdentifier }

    /**
     * Passed to scopeFilter so overrides can also judge nodes by the caret identifier and the raw
     * document text.
     */
    data class NodeFilterContext(
        val identifierUnderCaret: SyntaxNode,
        val documentText: String,
    )
}
