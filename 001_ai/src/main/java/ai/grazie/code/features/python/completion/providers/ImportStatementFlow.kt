/*
 * Lazily turns the filtered children of a plain import statement into imported names. It hands
 * each child to PsiPythonImportsProviderCollectImportsInvokeSuspendInlinedMapNotNullClosure2x1x2
 * together with the downstream collector, provider and statement node.
 */
package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.insight.model.ImportedQualifiedName
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ImportStatementFlow(
    private val unsafeTransformFlow: Flow<SyntaxNode>,
    private val provider: PsiPythonImportsProvider<*>,
    private val node: SyntaxNode,
) : Flow<ImportedQualifiedName> {
    override suspend fun collect(collector: FlowCollector<ImportedQualifiedName>) {
        // Nothing is read until collect runs, so the children are traversed again on each
        // collection.
        unsafeTransformFlow.collect(PsiPythonImportsProviderCollectImportsInvokeSuspendInlinedMapNotNullClosure2x1x2(collector, provider, node))
    }
}
