/*
 * Extracts whole lines of text around a document range, with a chosen count of context lines on
 * each side.
 */
package ai.jetbrains.code.features.repomap.tools

import ai.koog.rag.base.files.DocumentProvider.DocumentRange
import ai.koog.rag.base.files.DocumentProvider.Position
import kotlin.math.max
import kotlin.math.min

fun CharSequence.excerpt(range: DocumentRange, around: Int = 2): String = excerpt(range, around, around)


fun CharSequence.excerpt(
  range: DocumentRange,
  // Context is measured in lines
  before: Int = 2,
  after: Int = 2,
): String {
  val rangeWithRadius = DocumentRange(
    Position(max(range.start.line - before, 0), 0),
    Position(min(range.end.line + after + 1, this.lines().size), 0),
  )

  return rangeWithRadius.substring(this)
}
