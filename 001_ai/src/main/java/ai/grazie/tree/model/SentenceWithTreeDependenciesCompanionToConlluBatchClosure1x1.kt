/*
 * Formats one node of a parsed sentence as a single line of ten tab-separated fields: its id, its
 * text, four underscores, its head id, its dependency label and two more underscores.
 */
package ai.grazie.tree.model

internal class SentenceWithTreeDependenciesCompanionToConlluBatchClosure1x1(
  private val sentence: SentenceWithTreeDependencies,
) : (SentenceWithTreeDependencies.Node) -> CharSequence {
  override fun invoke(node: SentenceWithTreeDependencies.Node): CharSequence = buildString {
    append(node.id)
    append('\t')
    // The node's text is cut from the stored sentence by its range, so that range must lie within
    // sentence.text.
    append(node.range.substring(sentence.text))
    append('\t')
    append('_')
    append('\t')
    append('_')
    append('\t')
    append('_')
    append('\t')
    append('_')
    append('\t')
    append(node.headId)
    append('\t')
    append(node.dependency)
    append('\t')
    append('_')
    append('\t')
    append('_')
  }
}
