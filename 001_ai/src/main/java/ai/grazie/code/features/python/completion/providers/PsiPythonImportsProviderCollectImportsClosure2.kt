/*
 * Chooses how to read an import statement from its node type. Plain import statements and
 * from-import statements each get their own lazy flow over the node's children, and any other node
 * yields an empty flow.
 */
package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.insight.model.ImportedQualifiedName
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.python.PyElementTypes
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.emptyFlow

// Maps an import statement node to the flow of names it imports.
internal class PsiPythonImportsProviderCollectImportsClosure2(private val provider: PsiPythonImportsProvider<*>) : suspend (SyntaxNode) -> Flow<ImportedQualifiedName> {
    override suspend fun invoke(node: SyntaxNode): Flow<ImportedQualifiedName> {
        return when (node.type) {
            PyElementTypes.IMPORT_STATEMENT -> {
                // PsiPythonImportsProviderCollectImportsInvokeSuspendInlinedFilterClosure2x1
                // filters the children before ImportStatementFlow sees them.
                val unsafeTransformFlow = node.children().asFlow()
                    .let(::PsiPythonImportsProviderCollectImportsInvokeSuspendInlinedFilterClosure2x1)
                ImportStatementFlow(unsafeTransformFlow, provider, node)
            }
            PyElementTypes.FROM_IMPORT_STATEMENT -> {
                // With no module path there is nothing to attribute the names to, so the whole
                // statement yields nothing.
                val source = provider.extractFromImportStatementSource(node) ?: return emptyFlow()
                // dropWhile stops at the first child for which
                // PsiPythonImportsProviderCollectImportsClosure2x3 returns false, and every later
                // child is kept even if the predicate would match it again.
                val unsafeTransformFlow = node.children().asFlow()
                    .dropWhile(PsiPythonImportsProviderCollectImportsClosure2x3())

                ImportElementFlow(unsafeTransformFlow, provider, source, node)
            }
            else -> emptyFlow()
        }
    }
}
