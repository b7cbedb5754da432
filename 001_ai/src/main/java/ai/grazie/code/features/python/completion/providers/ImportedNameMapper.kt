/*
 * Turns each import-element node into an ImportedQualifiedName. It splits the referenced name on
 * dots, takes the alias target's text when there is one, and attaches the import text of the
 * statement node given at construction.
 */
package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.psi.getTextAsStr

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import kotlinx.coroutines.flow.FlowCollector

class ImportedNameMapper(
  private val downstream: FlowCollector<ImportedQualifiedName>,
  private val provider: PsiPythonImportsProvider<*>,
  private val node: SyntaxNode,
) : FlowCollector<SyntaxNode> {
  override suspend fun emit(value: SyntaxNode) {
    // Import elements without a referenced name are skipped.
    val item = provider.extractImportElementNameAndTarget(value)?.let { (name, target) ->
      ImportedQualifiedName(
        provider.toImportedQualifiedNameSource(name),
        null,
        target?.getTextAsStr(),
        provider.extractImportContent(node),
      )
    }
    if (item != null) {
      downstream.emit(item)
    }
  }
}
