/*
 * Supplies function objects for reading Kotlin imports from a syntax tree: one keeps the
 * import-list nodes among a file's nodes, one turns each list into imports through its provider's
 * extractImports, and one reads a node's text.
 */
package ai.grazie.code.features.kotlin.completion.context.providers

import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.psi.getTextAsStr
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.KtNodeTypes

/** Keeps the import lists among a file's nodes. */
internal object PsiKotlinImportsProviderCollectImportsImportListsClosure : (SyntaxNode) -> Boolean {
    /**
     * Matches by node type alone, so an import list with no imports passes too.
     */
    override fun invoke(node: SyntaxNode): Boolean = node.type == KtNodeTypes.IMPORT_LIST
}

/** The imports of an import list. */
internal class PsiKotlinImportsProviderCollectImportsImportsClosure(
    private val provider: PsiKotlinImportsProvider<*>,
) : (SyntaxNode) -> List<ImportedQualifiedName> {
    override fun invoke(node: SyntaxNode): List<ImportedQualifiedName> = provider.extractImports(node)
}

/**
 * Returns a node's text through getTextAsStr; it holds no state, so one shared object serves every
 * call.
 */
internal object PsiKotlinImportsProviderExtractImportContentClosure3 : (SyntaxNode) -> CharSequence {
    override fun invoke(node: SyntaxNode): CharSequence = node.getTextAsStr()
}
