package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.insight.model.ImportedQualifiedName
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The import elements among an import statement's children. */
internal class PsiPythonImportsProviderCollectImportsInvokeSuspendInlinedFilterClosure2x1(private val upstream: Flow<SyntaxNode>) : Flow<SyntaxNode> {
    /**
     * Collecting starts the upstream flow anew, and its nodes reach [collector] only through
     * ImportElementFilter.
     */
    override suspend fun collect(collector: FlowCollector<SyntaxNode>) = upstream.collect(ImportElementFilter(collector))
}

/** Each import element of [node] as an imported name. */
internal class PsiPythonImportsProviderCollectImportsInvokeSuspendInlinedMapNotNullClosure2x1x2(
    collector: FlowCollector<ImportedQualifiedName>,
    provider: PsiPythonImportsProvider<*>,
    node: SyntaxNode,
) : FlowCollector<SyntaxNode> by ImportedNameMapper(collector, provider, node)
