/*
 * Sets up CommonLocalResolveProvider for JavaScript by overriding its language, its identifier
 * token type and two node-type sets. The three providers go unchanged to the base constructor. All
 * the JavaScript-specific behaviour comes from these four overrides.
 */
package ai.grazie.code.features.javascript.resolve

import ai.grazie.code.features.common.resolve.CommonLocalResolveProvider
import ai.grazie.code.features.common.resolve.plus
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider
import fleet.com.intellij.lang.javascript.JSFileElementTypes
import fleet.com.intellij.lang.javascript.JSStubElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

class JavascriptLocalResolveProvider<Path, Document>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : CommonLocalResolveProvider<Path, Document>(languageProvider, documentProvider, syntaxNodeProvider) {
    override val language: Language = Language.JavaScript
    override val identifierType: IElementType = JSTokenTypes.IDENTIFIER
    /**
     * Scope-defining nodes are functions, block statements, class declarations and the file
     * element. Because the file element is included, top-level code also sits inside a scope type.
     * The imported plus extension joins the token sets with the plain set.
     */
    override val scopeDefinitionElementTypes = JSElementTypes.FUNCTIONS + JSExtendedLanguagesTokenSetProvider.BLOCK_STATEMENTS +
            setOf(BasicJavaScriptStubElementTypes.CLASS, JSFileElementTypes.FILE)
    /**
     * Matched nodes are class declarations, formal parameters, properties, functions and body
     * variables. Body variables are here but not in the symbol collector's matched set.
     */
    override val matchNodeTypes: TokenSet = TokenSet.create(
        BasicJavaScriptStubElementTypes.CLASS,
        JSStubElementTypes.FORMAL_PARAMETER,
        JSStubElementTypes.PROPERTY,
    ) + JSElementTypes.FUNCTIONS + JSElementTypes.BODY_VARIABLES
}
