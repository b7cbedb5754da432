/*
 * Collects Python class and function declarations through the shared symbol collector, limited to
 * the SymbolType entries given at construction (all of them by default). SymbolType links each
 * symbol name to its syntax node type, so node types and names can be converted in both
 * directions. bindTo builds a new collector over the same providers for a different set of types,
 * and this instance stays unchanged.
 */
package ai.grazie.code.features.python.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.python.PyElementTypes
import fleet.com.jetbrains.python.PyTokenTypes

class PythonSymbolCollector<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
    symbols: Set<SymbolType> = SymbolType.entries.toSet()
) : CommonSymbolCollector<Path>(
    languageProvider, documentProvider, syntaxNodeProvider
) {
    override val language: Language = Language.python
    override val identifierType: IElementType = PyTokenTypes.IDENTIFIER
    override val ignoredTypes: TokenSet = TokenSet.create()
    /**
     * For example, symbols = {CLASS} gives a TokenSet holding only CLASS_DECLARATION, and an empty
     * set gives an empty TokenSet.
     */
    override val matchedTypes: TokenSet = TokenSet.create(*symbols.map { it.nodeType }.toTypedArray())

    /**
     * Maps a node type to its enum name, such as "FUNCTION", or to null for types outside
     * SymbolType.
     */
    override fun nodeTypeToStr(nodeType: IElementType): String? {
        return SymbolType.entries.firstOrNull { it.nodeType == nodeType }?.name
    }

    /**
     * This is the reverse of nodeTypeToStr: the match is exact and case-sensitive, and an unknown
     * name gives null.
     */
    fun typeStrToSymbolType(type: String): SymbolType? = SymbolType.entries.firstOrNull { it.name == type }

    fun bindTo(typesToCollect: Set<SymbolType>): PythonSymbolCollector<Path> =
        PythonSymbolCollector(languageProvider, documentProvider, syntaxNodeProvider, typesToCollect)

    @Suppress("EnumEntryName")
    enum class SymbolType(val nodeType: IElementType) {
        CLASS(PyElementTypes.CLASS_DECLARATION),
        FUNCTION(PyElementTypes.FUNCTION_DECLARATION)
    }
}
