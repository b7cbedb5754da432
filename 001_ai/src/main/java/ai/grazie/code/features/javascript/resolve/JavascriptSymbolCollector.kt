/*
 * Sets up CommonSymbolCollector for JavaScript with its language, identifier token, a set of
 * ignored node types and a set of matched node types. The providers are handed unchanged to the
 * base constructor.
 */
package ai.grazie.code.features.javascript.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector
import ai.grazie.code.features.common.resolve.plus
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider
import fleet.com.intellij.lang.javascript.JSStubElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.tree.IElementType

class JavascriptSymbolCollector<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : CommonSymbolCollector<Path>(languageProvider, documentProvider, syntaxNodeProvider) {
    override val language: Language = Language.JavaScript
    override val identifierType: IElementType = JSTokenTypes.IDENTIFIER
    /**
     * Block statements are ignored here, while the local resolve provider treats them as scope
     * definitions. Package and import statements are ignored too.
     */
    override val ignoredTypes =
        JSExtendedLanguagesTokenSetProvider.BLOCK_STATEMENTS + setOf(JSStubElementTypes.PACKAGE_STATEMENT, JSStubElementTypes.IMPORT_STATEMENT)
    /**
     * Unlike the resolve provider's match set, this one adds class expressions and leaves out body
     * variables. Functions, class declarations, formal parameters and properties appear in both
     * sets.
     */
    override val matchedTypes = JSElementTypes.CLASS_EXPRESSIONS + JSElementTypes.FUNCTIONS +
            setOf(
                BasicJavaScriptStubElementTypes.CLASS,
                JSStubElementTypes.FORMAL_PARAMETER,
                JSStubElementTypes.PROPERTY
            )
}
