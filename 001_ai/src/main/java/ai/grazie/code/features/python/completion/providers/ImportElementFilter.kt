/*
 * Passes on only the syntax nodes whose type is a Python import element to the wrapped collector,
 * and drops every other node it is given.
 */
package ai.grazie.code.features.python.completion.providers

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyElementTypes

import kotlinx.coroutines.flow.FlowCollector

class ImportElementFilter(
  private val downstream: FlowCollector<SyntaxNode>,
) : FlowCollector<SyntaxNode> {
  override suspend fun emit(value: SyntaxNode) {
    if (value.type == PyElementTypes.IMPORT_ELEMENT) {
      downstream.emit(value)
    }
  }
}
