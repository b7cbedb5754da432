package ai.grazie.text.exclusions

import ai.grazie.gec.model.request.Exclusion
import ai.grazie.text.TextRange
import ai.grazie.utils.multiplatform.SafeJsExport

@SafeJsExport
interface TextWithExclusions {
  val text: String
  val exclusions: List<Exclusion>

  fun stubExclusions(): String? {
    // Null rather than the unchanged text signals that there is nothing to stub.
    if (exclusions.isEmpty()) return null

    val stubbed = StringBuilder(text)
    // Inserting from the highest offset down keeps lower offsets valid, since each insert shifts
    // only later characters.
    for (ex in exclusions.sortedByDescending { it.offset }) {
      stubbed.insert(ex.offset, if (ex.kind == Exclusion.Kind.Markup) '"' else 'X')
    }

    return stubbed.toString()
  }

  /**
   * Converts text range from stubbed (where exclusions are replaced by stub) to original (with exclusions).
   */
  fun stubbedToOriginal(range: TextRange): TextRange {
    /**
     * Converts text offset from stubbed (where exclusions are replaced by stub) to original (with exclusions).
     */
    fun toOriginal(offsetInStubbed: Int): Int {
      var result = offsetInStubbed
      val offsets: List<Int> = exclusions.map(Exclusion::offset)
      // every stub inserted before the current position shifts it by one character
      for (offset in offsets.sorted()) {
        // Stubs at or past the current position do not shift it, and sorted order lets the loop
        // stop early.
        if (offset >= result) break
        result--
      }
      return result
    }

    return TextRange(toOriginal(range.start), toOriginal(range.endExclusive))
  }
}
