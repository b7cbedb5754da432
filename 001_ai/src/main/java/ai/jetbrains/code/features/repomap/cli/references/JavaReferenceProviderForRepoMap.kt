/*
 * Collects the names of methods invoked in a Java syntax tree for use as repository-map
 * references. It pins the base reference provider to Java. getReferenceNodes narrows every method
 * call expression to the identifier token at the end of its method reference and emits those
 * tokens as a flow.
 */
package ai.jetbrains.code.features.repomap.cli.references

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.findLastChild

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

/**
 * Constructor arguments pass straight to the base class; only the language and the node query are
 * set here.
 */
class JavaReferenceProviderForRepoMap<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiReferenceProvider<Path>(
    languageProvider = languageProvider,
    documentProvider = documentProvider,
    language = Language.java,
    syntaxNodeProvider = syntaxNodeProvider
) {

    /**
     * For a qualified call such as a.b.run(), the qualifier sits in a nested reference expression,
     * so the last direct identifier is run. Calls missing either child are skipped, not reported.
     */
    override fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode> =
        ast.descendants()
            .filter { it.type == JavaElementType.METHOD_CALL_EXPRESSION }
            // Expected structure:
            // callExpr
            //   referenceExpression (first child)
            //     identifier (last child) hit
            //   arguments
            .mapNotNull { callNode ->
                callNode.findFirstChild { it.type == JavaElementType.REFERENCE_EXPRESSION }
            }
            .mapNotNull { referenceExpr ->
                referenceExpr.findLastChild { it.type == JavaTokenType.IDENTIFIER }
            }
            .asFlow()

}
