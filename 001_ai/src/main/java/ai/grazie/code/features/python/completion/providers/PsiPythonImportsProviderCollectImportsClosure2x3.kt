package ai.grazie.code.features.python.completion.providers

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyTokenTypes

// True for every node except the `import` keyword.
internal class PsiPythonImportsProviderCollectImportsClosure2x3 : suspend (SyntaxNode) -> Boolean {
  /**
   * Matches every node except the `import` keyword.
   */
  override suspend fun invoke(node: SyntaxNode): Boolean {
    return node.type != PyTokenTypes.IMPORT_KEYWORD
  }
}
