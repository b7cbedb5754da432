/*
 * Lazily turns a flow of from-import child nodes into imported names by routing each node through
 * an ImportElementCollector bound to the given source and statement.
 */
package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.insight.model.ImportedQualifiedName
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ImportElementFlow(
    private val unsafeTransformFlow: Flow<SyntaxNode>,
    private val provider: PsiPythonImportsProvider<*>,
    private val source: List<String>,
    private val node: SyntaxNode
) : Flow<ImportedQualifiedName> {
    override suspend fun collect(collector: FlowCollector<ImportedQualifiedName>) {
        // A fresh ImportElementCollector per collection binds this call's downstream collector.
        unsafeTransformFlow.collect(ImportElementCollector(collector, provider, source, node))
    }
}
