/*
 * Flags a problem as affected by exclusions when an always-highlighted range, widened over
 * surrounding whitespace, reaches an unknown exclusion, or when no stubbed problem maps back to
 * the same ranges.
 */
package ai.grazie.gec.model.problem

import ai.grazie.gec.model.request.Exclusion
import ai.grazie.gec.model.request.TextWithExclusions
import ai.grazie.text.TextRange
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class ExclusionFilter(private val text: TextWithExclusions, private val stubbedProblems: List<Problem>) {
  fun isAffectedByExclusions(problem: Problem): Boolean {
    if (text.exclusions.isEmpty()) {
      return false;
    }
    if (problem.highlighting.always.any { touchesUnknown(it) }) {
      return true
    }
    // A stubbed problem matches only with the same id and with its ranges, mapped to original
    // offsets, equal to the problem's ranges in the same order.
    val alwaysMatching = stubbedProblems.any { clientProblem ->
      clientProblem.info.id == problem.info.id &&
      problem.highlighting.always.toList() ==
      clientProblem.highlighting.always.map { text.stubbedToOriginal(it) }
    }
    return !alwaysMatching;
  }

  private fun touchesUnknown(range: TextRange): Boolean {
    var lo = range.start
    var hi = range.endExclusive
    // For example, range 5..8 with spaces at 8 and 9 checks exclusion offsets up to 10, inclusive.
    while (lo > 0 && text.text[lo-1].isWhitespace()) {
      lo--
    }
    while (hi < text.text.length && text.text[hi].isWhitespace()) {
      hi++
    }
    return text.exclusions.any { it.kind == Exclusion.Kind.Unknown && lo <= it.offset && it.offset <= hi }
  }
}
