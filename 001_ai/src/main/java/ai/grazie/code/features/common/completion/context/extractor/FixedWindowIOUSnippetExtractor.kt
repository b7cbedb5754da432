/*
 * Picks, from each candidate file, the fixed-size run of lines whose unique-line set best overlaps
 * the current file's lines by intersection over union. prepare must run first: it caches the
 * current file's unique lines, and emitContextsFromPath reads that cache for every path it is
 * given. Each path yields one snippet context carrying the full file text, the snippet and its
 * score.
 */
package ai.grazie.code.features.common.completion.context.extractor

import ai.grazie.code.features.common.completion.calculateIoU
import ai.grazie.code.features.common.uniqueLines
import ai.grazie.code.features.common.completion.context.CodeSnippetKey
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.FileContentKey
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.charsByPath
import ai.grazie.code.files.model.textByPath

import kotlinx.coroutines.flow.FlowCollector

class FixedWindowIOUSnippetExtractor<Path, Document>(
  private val documentProvider: DocumentProvider<Path, Document>,
  private val iouWindowSize: Int
) : FromPathContextExtractor<Path> {

  private lateinit var thisFileLinesSet: Set<String>

  override suspend fun prepare(origin: Path, offset: Int) {
    val chars = documentProvider.charsByPath(origin) ?: return
    thisFileLinesSet = chars.uniqueLines()
  }

  override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(
    path: ContextPath<Path>
  ) {
    // Nothing is emitted when prepare was skipped or found no document for the origin, since the
    // cache then stays unset.
    if (!::thisFileLinesSet.isInitialized) return
    val otherFileContents = documentProvider.textByPath(path.path) ?: return
    // Empty lines are dropped before trimming, so whitespace-only lines remain as empty strings.
    val otherFileLines = otherFileContents.lines()
      .filter { it.isNotEmpty() }
      .map(String::trim)

    val (bestScore, bestSnippet) = findBestSnippet(thisFileLinesSet, otherFileLines, iouWindowSize)

    val context = CollectedContext(path.path, bestSnippet, path.origin, contextType)
    context.put(FileContentKey, otherFileContents)
    context.put(CodeSnippetKey, bestSnippet)
    context.put(FixedWindowIOUKey, bestScore)
    emit(context)
  }

  companion object {
    val contextType = ContextType("fixed-window-iou-snippet", "Snippet")

    // Slides a window over the other file's lines and picks the one with the highest IoU against this file's lines
    fun findBestSnippet(thisFileLinesSet: Set<String>, otherFileLines: List<String>, iouWindowSize: Int): Pair<Double, String> {
      var windowStart = 0

      var bestIoU = 0.0
      // Defaults to the first window with score 0.0, returned when no window scores above zero;
      // for 2 lines and a window of 5 it covers both lines.
      var (bestWindowStart, bestWindowEnd) = 0 to otherFileLines.size.coerceAtMost(iouWindowSize)

      // The do-while scores at least one window even when the file is shorter than the window.
      do {
        val windowEnd = (windowStart + iouWindowSize).coerceAtMost(otherFileLines.size)

        val windowLines = otherFileLines
          .subList(windowStart, windowEnd)
          .toSet()

        val iou = thisFileLinesSet.calculateIoU(windowLines)
        // Strict comparison keeps the earliest window on ties.
        if (iou > bestIoU) {
          bestIoU = iou
          bestWindowStart = windowStart
          bestWindowEnd = windowEnd
        }
        windowStart++

      } while (windowStart + iouWindowSize < otherFileLines.size)

      return bestIoU to otherFileLines
        .subList(bestWindowStart, bestWindowEnd)
        .joinToString("\n")
        .trimIndent()
    }
  }
}
