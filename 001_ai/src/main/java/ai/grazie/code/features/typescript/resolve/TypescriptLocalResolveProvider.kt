/*
 * Configures CommonLocalResolveProvider for TypeScript by supplying the language, the token type
 * that marks identifiers and two sets of syntax element types. The three providers pass straight
 * to the base class, which consumes these values. One set names the nodes that open a scope, and
 * the other names the declaration nodes to match.
 */
package ai.grazie.code.features.typescript.resolve

import ai.grazie.code.features.common.resolve.CommonLocalResolveProvider
import ai.grazie.code.features.common.resolve.plus
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider
import fleet.com.intellij.lang.javascript.JSStubElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.dialects.TypeScriptParserDefinition
import fleet.com.intellij.lang.typescript.TypeScriptStubElementTypes
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

public class TypescriptLocalResolveProvider<Path, Document>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
) : CommonLocalResolveProvider<Path, Document>(languageProvider, documentProvider, syntaxNodeProvider) {
    override val language: Language = Language.typeScript
    override val identifierType: IElementType = JSTokenTypes.IDENTIFIER
    /**
     * Scopes are TypeScript functions and classes, the whole file and every block statement kind;
     * the file node type is read from a new TypeScriptParserDefinition. The imported plus merges
     * the set and the block statements into one TokenSet.
     */
    override val scopeDefinitionElementTypes: TokenSet =
        setOf(
            JSStubElementTypes.TYPESCRIPT_FUNCTION,
            JSStubElementTypes.TYPESCRIPT_CLASS,
            TypeScriptParserDefinition().fileNodeType
        ) + JSExtendedLanguagesTokenSetProvider.BLOCK_STATEMENTS
    /**
     * Declarations to match are body variables plus classes, parameters, properties and functions.
     */
    override val matchNodeTypes: TokenSet =
        JSElementTypes.BODY_VARIABLES + setOf(
            JSStubElementTypes.TYPESCRIPT_CLASS,
            TypeScriptStubElementTypes.TYPESCRIPT_PARAMETER,
            JSStubElementTypes.PROPERTY,
            JSStubElementTypes.TYPESCRIPT_FUNCTION,
        )
}
