/*
 * Finds symbol definitions in a file by parsing its text for the subclass's language and walking
 * the syntax tree. For each node whose type is in matchedTypes, it records the name and start
 * offset of that node's identifier. Subclasses supply the language, the identifier token and the
 * two token sets. They can also override hooks for the node filter, the identifier lookup and the
 * type label.
 */
package ai.grazie.code.features.common.resolve

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.charsByPath
import ai.grazie.code.insight.model.SymbolCollector
import ai.grazie.code.insight.model.SymbolDefinition
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.code.insight.psi.getTextAsStr
import ai.grazie.code.insight.psi.visitDescendants
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild

abstract class CommonSymbolCollector<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>
) : SymbolCollector<Path> {
    abstract val language: Language
    abstract val identifierType: IElementType
    abstract val ignoredTypes: TokenSet
    abstract val matchedTypes: TokenSet

    /**
     * The default null leaves every definition's type empty until a subclass maps element types to
     * labels.
     */
    open fun nodeTypeToStr(nodeType: IElementType): String? = null

    override suspend fun isApplicable(path: Path): Boolean =
        languageProvider.language(path) == language

    protected open fun getIdentifierNode(node: SyntaxNode): SyntaxNode? =
        node.findFirstChild(identifierType)

    override suspend fun collectSymbols(path: Path): List<SymbolDefinition> {
        // A path whose text can't be found gives an empty list without parsing.
        val text = documentProvider.charsByPath(path) ?: return emptyList()
        val result = mutableListOf<SymbolDefinition>()
        val root = syntaxNodeProvider.parse(text, language)
        root.visitDescendants(::nodeFilter) { node: SyntaxNode ->
            if (node.elementTypeIn(matchedTypes)) {
                // A matched node with no identifier child adds nothing, and the visit goes on.
                val identifierNode = getIdentifierNode(node) ?: return@visitDescendants

                val name = identifierNode.getTextAsStr()
                // A node whose type is not an IElementType gets a null type label.
                val type = (node.type as? IElementType)?.let { nodeTypeToStr(it) }
                // The offset is where the identifier starts, not where the enclosing matched node
                // starts.
                result.add(SymbolDefinition(name, identifierNode.startOffset.toInt(), type))
            }
        }
        return result
    }

    /**
     * This is the filter passed to visitDescendants; it rejects nodes typed in ignoredTypes.
     */
    protected open fun nodeFilter(node: SyntaxNode): Boolean =
        !node.elementTypeIn(ignoredTypes)
}
