/*
 * Orders strings by the score that the supplied function gives them, highest first, and recomputes
 * both scores on every comparison.
 */
package ai.jetbrains.code.features.repomap

internal class RepoMapGetDefinitionsInlinedSortedByDescendingClosure(val scoreFunction: (String) -> Double) : Comparator<String> {
  override fun compare(a: String, b: String): Int {
    val scoreFunction1 = scoreFunction(b)
    return compareValues(scoreFunction1, scoreFunction(a))
  }
}
