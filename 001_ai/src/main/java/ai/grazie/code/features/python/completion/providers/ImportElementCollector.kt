/*
 * Receives each child node of a from-import statement and re-emits it downstream as an
 * ImportedQualifiedName. The module path and the statement node are fixed at construction, so
 * every emitted name carries the same source list and import content taken from that statement.
 */
package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.psi.getTextAsStr
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyElementTypes
import kotlinx.coroutines.flow.FlowCollector

// Turns the children of a "from ... import" statement into imported names, skipping anything else.
internal class ImportElementCollector(
    private val collector: FlowCollector<ImportedQualifiedName>,
    private val provider: PsiPythonImportsProvider<*>,
    private val source: List<String>,
    private val node: SyntaxNode
): FlowCollector<SyntaxNode> {
    override suspend fun emit(value: SyntaxNode) {
        val element = when (value.type) {
            // A named import gives the name text plus optional alias text, and the child is
            // dropped when the provider returns no name/target pair.
            PyElementTypes.IMPORT_ELEMENT -> provider.extractImportElementNameAndTarget(value)?.let { (name, target) ->
                ImportedQualifiedName(
                    source,
                    name.getTextAsStr(),
                    target?.getTextAsStr(),
                    provider.extractImportContent(node)
                )
            }
            // A star import becomes the name "*" with no target.
            PyElementTypes.STAR_IMPORT_ELEMENT -> ImportedQualifiedName(
                source,
                "*",
                null,
                provider.extractImportContent(node)
            )
            else -> null
        }

        if (element != null) collector.emit(element)
    }
}
