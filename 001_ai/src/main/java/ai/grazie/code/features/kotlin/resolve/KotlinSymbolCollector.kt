/*
 * Collects non-private Kotlin declarations of chosen kinds through the common symbol collector.
 * The kinds come from the SymbolType enum, and each kind maps to exactly one syntax node type. A
 * node type is turned into a string through its enum constant name, and typeStrToSymbolType turns
 * that string back. bindTo creates a fresh collector with the same providers and a different set
 * of kinds.
 */
package ai.grazie.code.features.kotlin.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens

class KotlinSymbolCollector<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
    symbols: Set<SymbolType> = SymbolType.values().toSet(),
) : CommonSymbolCollector<Path>(languageProvider, documentProvider, syntaxNodeProvider) {
    override val language = Language.kotlin
    override val identifierType: IElementType = KtTokens.IDENTIFIER
    override val ignoredTypes: TokenSet = TokenSet.create(
        KtNodeTypes.PACKAGE_DIRECTIVE,
        KtNodeTypes.IMPORT_LIST,
        KtNodeTypes.BLOCK,
    )
    /**
     * With the default symbols argument, all five kinds are matched. An empty set gives an empty
     * TokenSet.
     */
    override val matchedTypes: TokenSet = TokenSet.create(
        *symbols.map { it.nodeType }.toTypedArray()
    )

    // Declarations with a private modifier are skipped
    override fun nodeFilter(node: SyntaxNode): Boolean =
        super.nodeFilter(node) && (node.findFirstChild(KtNodeTypes.MODIFIER_LIST)
            ?.findFirstChild(KtTokens.PRIVATE_KEYWORD) == null)

    /**
     * Looks up the type in every SymbolType, not only the bound ones. For example, KtNodeTypes.FUN
     * yields "FUNCTION", and an unlisted type yields null.
     */
    override fun nodeTypeToStr(nodeType: IElementType): String? =
        SymbolType.values().firstOrNull { it.nodeType == nodeType }?.name

    /**
     * Matching is exact and case-sensitive, so "FUNCTION" resolves but "function" returns null.
     */
    fun typeStrToSymbolType(type: String): SymbolType? =
        SymbolType.values().firstOrNull { it.name == type }

    /**
     * The receiver is left unchanged, and the result shares its providers.
     */
    fun bindTo(typesToCollect: Set<SymbolType>): KotlinSymbolCollector<Path> =
        KotlinSymbolCollector(languageProvider, documentProvider, syntaxNodeProvider, typesToCollect)

    enum class SymbolType(val nodeType: IElementType) {
        CLASS(KtNodeTypes.CLASS),
        OBJECT(KtNodeTypes.OBJECT_DECLARATION),
        FUNCTION(KtNodeTypes.FUN),
        CONSTRUCTOR(KtNodeTypes.SECONDARY_CONSTRUCTOR),
        PROPERTY(KtNodeTypes.PROPERTY),
    }
}
