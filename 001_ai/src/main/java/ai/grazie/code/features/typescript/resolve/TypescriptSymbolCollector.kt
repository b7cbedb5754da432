/*
 * Configures CommonSymbolCollector for TypeScript, using the SymbolType enum to choose which
 * declaration kinds count as symbols. The chosen kinds become matchedTypes, while block, package
 * and import statements form ignoredTypes. bindTo builds a new collector over the same providers
 * for another set of kinds. The two lookup methods convert between element types and enum names.
 */
package ai.grazie.code.features.typescript.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector
import ai.grazie.code.features.common.resolve.plus
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import fleet.com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider
import fleet.com.intellij.lang.javascript.JSStubElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.typescript.TypeScriptStubElementTypes
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

public class TypescriptSymbolCollector<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
    symbols: Set<SymbolType> = SymbolType.entries.toSet()
) : CommonSymbolCollector<Path>(languageProvider, documentProvider, syntaxNodeProvider) {

    override val language: Language = Language.typeScript
    override val identifierType: IElementType = JSTokenTypes.IDENTIFIER

    override val ignoredTypes: TokenSet = JSExtendedLanguagesTokenSetProvider.BLOCK_STATEMENTS + setOf(
        JSStubElementTypes.PACKAGE_STATEMENT,
        JSStubElementTypes.IMPORT_STATEMENT
    )

    /**
     * Built once from the constructor set. The default covers all five kinds, and an empty set
     * gives an empty TokenSet.
     */
    override val matchedTypes: TokenSet = TokenSet.create(*symbols.map { it.nodeType }.toTypedArray())
    public fun bindTo(typesToCollect: Set<SymbolType>): TypescriptSymbolCollector<Path> =
        TypescriptSymbolCollector<Path>(
            languageProvider,
            documentProvider,
            syntaxNodeProvider,
            typesToCollect
        )

    /**
     * Returns the enum name, so TYPESCRIPT_FUNCTION gives "FUNCTION"; any type outside SymbolType
     * gives null.
     */
    override fun nodeTypeToStr(nodeType: IElementType): String? =
        SymbolType.entries.firstOrNull { it.nodeType == nodeType }?.name

    /**
     * The match on the enum name is exact and case-sensitive, so "FUNCTION" gives FUNCTION but
     * "function" gives null.
     */
    public fun typeStrToSymbolType(type: String): SymbolType? = SymbolType.entries.firstOrNull { it.name == type }

    public enum class SymbolType(public val nodeType: IElementType) {
        CLASS(JSStubElementTypes.TYPESCRIPT_CLASS),
        FUNCTION(JSStubElementTypes.TYPESCRIPT_FUNCTION),
        /**
         * Because of !!, enum initialization throws NullPointerException if this element type is
         * null, and FIELD below works the same way.
         */
        PARAMETER(TypeScriptStubElementTypes.TYPESCRIPT_PARAMETER!!),
        PROPERTY(JSStubElementTypes.PROPERTY),
        FIELD(TypeScriptStubElementTypes.TYPESCRIPT_FIELD!!),
    }
}
