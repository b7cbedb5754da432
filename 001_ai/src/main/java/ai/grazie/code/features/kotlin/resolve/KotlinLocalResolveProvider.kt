/*
 * Adapts the shared local resolve logic to Kotlin syntax by naming the language, the identifier
 * token, the node types that open a scope, and the node types whose declarations count as matches.
 */
package ai.grazie.code.features.kotlin.resolve

import ai.grazie.code.features.common.resolve.CommonLocalResolveProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens

class KotlinLocalResolveProvider<Path, Document>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : CommonLocalResolveProvider<Path, Document>(languageProvider, documentProvider, syntaxNodeProvider) {
    override val language = Language.kotlin
    override val identifierType: IElementType = KtTokens.IDENTIFIER
    /**
     * Both the regular file root and the script file root open a scope, so top-level declarations
     * in either kind of file sit inside a scope.
     */
    override val scopeDefinitionElementTypes: TokenSet = TokenSet.create(
        KtNodeTypes.BLOCK,
        KtNodeTypes.FUN,
        KtNodeTypes.CLASS,
        KtNodeTypes.OBJECT_DECLARATION,
        KtNodeTypes.KT_FILE,
        KtNodeTypes.KTS_FILE,
    )
    /**
     * Secondary constructors are absent from this set, unlike in KotlinSymbolCollector, so they
     * are never reported as matches.
     */
    override val matchNodeTypes: TokenSet = TokenSet.create(
        KtNodeTypes.PROPERTY,
        KtNodeTypes.VALUE_PARAMETER,
        KtNodeTypes.CLASS,
        KtNodeTypes.FUN,
        KtNodeTypes.OBJECT_DECLARATION,
    )
}
