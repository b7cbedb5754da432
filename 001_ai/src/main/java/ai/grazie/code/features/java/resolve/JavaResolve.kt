/*
 * Adapts the shared symbol collection and local name resolution to Java by supplying Java's syntax
 * types. JavaSymbolCollector tells the common collector which declaration nodes to record and
 * which subtrees to ignore, drops declarations marked private, and labels each recorded node.
 * JavaLocalResolveProvider names the nodes that open a scope and the nodes that declare a name.
 * Both use the Java identifier token to find declared names.
 */
package ai.grazie.code.features.java.resolve

import ai.grazie.code.features.common.resolve.CommonLocalResolveProvider
import ai.grazie.code.features.common.resolve.CommonSymbolCollector
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.intellij.lang.java.JavaParserDefinition
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild

/** Collects the non-private classes, methods and fields of Java files (not those local to a body). */
class JavaSymbolCollector<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : CommonSymbolCollector<Path>(languageProvider, documentProvider, syntaxNodeProvider) {
    override val language = Language.java
    override val identifierType: IElementType = JavaTokenType.IDENTIFIER
    /**
     * Package and import subtrees hold no declarations, and code blocks are ignored here, while
     * the resolver below does treat them as scopes.
     */
    override val ignoredTypes: TokenSet = TokenSet.create(
        JavaElementType.BASIC_PACKAGE_STATEMENT, JavaElementType.BASIC_IMPORT_LIST, JavaElementType.BASIC_CODE_BLOCK,
    )
    /**
     * Only these three node types are recorded, and nodeTypeToStr gives a label for exactly these
     * three.
     */
    override val matchedTypes: TokenSet = TokenSet.create(JavaElementType.CLASS, JavaElementType.METHOD, JavaElementType.FIELD)

    /**
     * A declaration without a modifier list gives null at the first lookup, so it passes, as do
     * protected and package-level ones. Only the modifier list directly under the node is checked.
     */
    override fun nodeFilter(node: SyntaxNode): Boolean =
        super.nodeFilter(node) && node.findFirstChild(JavaElementType.BASIC_MODIFIER_LIST)?.findFirstChild(JavaTokenType.PRIVATE_KEYWORD) == null

    /**
     * Any other type yields null, so callers must handle null even though matchedTypes never
     * produces one.
     */
    override fun nodeTypeToStr(nodeType: IElementType): String? = when (nodeType) {
        JavaElementType.CLASS -> "CLASS"
        JavaElementType.METHOD -> "METHOD"
        JavaElementType.FIELD -> "FIELD"
        else -> null
    }
}

/** Java binding of the shared local resolver: code blocks, methods, classes and the file open scopes. */
class JavaLocalResolveProvider<Path, Document>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : CommonLocalResolveProvider<Path, Document>(languageProvider, documentProvider, syntaxNodeProvider) {
    override val language = Language.java
    override val identifierType: IElementType = JavaTokenType.IDENTIFIER
    /**
     * JAVA_FILE is the outermost scope, so top-level classes and their members resolve from
     * anywhere in the file.
     */
    override val scopeDefinitionElementTypes: TokenSet = TokenSet.create(
        JavaElementType.BASIC_CODE_BLOCK, JavaElementType.METHOD, JavaElementType.CLASS, JavaParserDefinition.JAVA_FILE,
    )
    /**
     * Unlike the collector, this also matches locals and parameters, because resolution within a
     * file needs names declared inside bodies.
     */
    override val matchNodeTypes: TokenSet = TokenSet.create(
        JavaElementType.LOCAL_VARIABLE, JavaElementType.PARAMETER, JavaElementType.FIELD, JavaElementType.CLASS, JavaElementType.METHOD,
    )
}
