/*
 * Builds candidate cut points for splitting source text, using line indentation to decide how far
 * each cut may reach. processText merges candidates that start at non-blank line starts and
 * candidates that come from whitespace-separated tokens. It then drops some of them by chance and
 * by what their first line holds, and stops at the first interruption. For one start offset,
 * allAvailableCuts yields up to four kinds of end: the current line end, an empty cut, random
 * later lines of the same block, and the end of the enclosing block. Block membership comes from
 * sameBlockLines, which walks forward while lines stay at least as indented as the start line.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.trimStart
import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SINGLE_LINE_CUT_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY
import ai.grazie.code.features.common.cli.completion.splitting.singleOrRandom
import ai.grazie.code.features.common.cli.completion.splitting.buildLineBounds
import ai.grazie.code.features.common.cli.completion.splitting.advanceBackThroughLineBreaks
import ai.grazie.code.features.common.cli.completion.splitting.advanceThroughLineBreaksIfEnabled
import ai.grazie.code.features.common.cli.completion.splitting.onTheSameLine
import ai.grazie.code.features.common.cli.completion.splitting.onlyOneSymbolInTheFirstLine
import ai.grazie.code.features.common.cli.completion.splitting.onlyNonAlphanumericSymbolsInTheFirstLine
import ai.grazie.code.features.common.cli.completion.splitting.takeUntilInterruption
import ai.grazie.code.features.common.cli.completion.splitting.allRandomLineEndings
import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.files.model.Documents
import ai.grazie.text.TextRange

/**
 * Class used to get cut points based on indentation.
 */
internal class IndentBasedCutPointCollector(
  val text: String,
  val configuration: SplittingConfiguration.File,
) {
  /**
   * This function is called to generate a list of cut points based on indentational analysis: cut points from line
   * beginnings and from tokens are filtered and taken until the first interruption.
   */
  fun processText(): List<CutPoint> = (processLines() + processTokens())
    .filter {
      // "Immediate" cut points are kept only with `configuration.emptyMiddleProbability`.
      it.get(SPLITTING_END_STRATEGY_KEY) != SplittingEndStrategy.Immediate ||
      configuration.random.nextDouble() < configuration.emptyMiddleProbability
    }
    .filter {
      // Cut points whose suffix starts in the child scope are kept only for single-line middle-of-line or
      // middle-of-token cuts, and then only with `configuration.hangingMiddleProbability`.
      it.get(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY) != true || (
        (it.type == SplittingStrategy.MiddleOfLine || it.type == SplittingStrategy.MiddleOfToken) &&
        it.get(SINGLE_LINE_CUT_KEY) == true &&
        configuration.random.nextDouble() < configuration.hangingMiddleProbability
      )
    }
    .filterNot {
      // Filter out cut points whose first line consists of one symbol or of non-alphanumeric symbols only.
      onlyOneSymbolInTheFirstLine(text, it) ||
      onlyNonAlphanumericSymbolsInTheFirstLine(text, it)
    }
    .takeUntilInterruption()
    .toList()

  /**
   * Works only when line-beginning or block-beginning strategies are enabled; each non-blank line
   * contributes the offset of its first non-whitespace character as a start.
   */
  private fun processLines(): Sequence<CutPoint> {
    val lineBeginning = configuration.strategies.contains(SplittingStrategy.LineBeginning)
    val blockBeginning = configuration.strategies.contains(SplittingStrategy.BlockBeginning)
    // With neither strategy configured, the text is not scanned at all.
    if (!lineBeginning && !blockBeginning) return emptySequence()

    return Documents.lineRanges(text, true)
      .filter { Documents.isNotBlank(it, text) }
      .map { range -> range.trimStart(text).start }
      .flatMap(IndentBasedCutPointCollectorProcessLinesClosure3(lineBeginning, this, blockBeginning))
  }

  /**
   * Each maximal run of non-whitespace characters is one match, so "val x = 1" gives four matches:
   * "val", "x", "=" and "1".
   */
  private fun processTokens(): Sequence<CutPoint> {
    val middleOfLine = configuration.strategies.contains(SplittingStrategy.MiddleOfLine)
    val middleOfToken = configuration.strategies.contains(SplittingStrategy.MiddleOfToken)
    if (!middleOfLine && !middleOfToken) return emptySequence()

    // Line bounds are computed once here and shared by every token match, rather than being
    // rebuilt per token.
    val lineBounds = buildLineBounds(text)
    return """\S+""".toRegex().findAll(text)
      .flatMap(IndentBasedCutPointCollectorProcessTokensClosure(middleOfLine, lineBounds, this, middleOfToken))
  }

  /**
   * Function producing a sequence of all available cuts starting at [offset]: up to the current line end, an empty
   * one, up to random lines of the same block and up to the end of the enclosing block.
   */
  internal fun allAvailableCuts(
    strategy: SplittingStrategy,
    offset: Int,
    randomLineStrategyIntervalMax: Int,
  ): Sequence<CutPoint> = sequence {
    // The yield order fixes the order of candidates for each offset, which the filters and
    // takeUntilInterruption in processText then see.
    yieldCurrentLineEndRange(strategy, offset)
    yieldImmediateEndRange(strategy, offset)
    yieldRandomLineEndRanges(strategy, offset, randomLineStrategyIntervalMax)
    yieldBlockEndRange(strategy, offset)
  }

  private suspend fun SequenceScope<CutPoint>.yieldCurrentLineEndRange(
    splittingStrategy: SplittingStrategy,
    offset: Int,
  ) {
    // Built only when the configured end strategy allows a current-line end.
    if (SplittingEndStrategy.CurrentLine.isAllowedWith(configuration.endStrategy)) {
      val range = TextRange(
        offset,
        Documents.getCurrentLineEndExclusive(
          text,
          offset,
          configuration.fastForwardNewlines,
        ),
      )
      // A blank range, such as a start offset sitting at the end of its line, yields no cut.
      if (Documents.isNotBlank(range, text)) {
        CutPoint(range.start, range.endExclusive, splittingStrategy).also { cp ->
          cp.put(SPLITTING_END_STRATEGY_KEY, SplittingEndStrategy.CurrentLine)
          // True when the next line is indented deeper, as with "if (x) {" followed by an indented
          // body; processText keeps such cuts only as single-line middle cuts, with
          // hangingMiddleProbability.
          cp.put(
            SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY,
            nextLineStartsInTheChildScope(cp.endExclusive),
          )
          cp.put(SINGLE_LINE_CUT_KEY, true)
        }.let {
          yield(it)
        }
      }
    }
  }

  private suspend fun SequenceScope<CutPoint>.yieldImmediateEndRange(
    splittingStrategy: SplittingStrategy,
    offset: Int,
  ) {
    if (SplittingEndStrategy.Immediate.isAllowedWith(configuration.endStrategy)) {
      // Zero-length cut with start equal to end, so no blank check applies; processText keeps it
      // only with emptyMiddleProbability.
      CutPoint(offset, offset, splittingStrategy).also { cp ->
        cp.put(SPLITTING_END_STRATEGY_KEY, SplittingEndStrategy.Immediate)
        cp.put(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY, false)
        cp.put(SINGLE_LINE_CUT_KEY, true)
      }.let {
        yield(it)
      }
    }
  }

  private suspend fun SequenceScope<CutPoint>.yieldRandomLineEndRanges(
    splittingStrategy: SplittingStrategy,
    offset: Int,
    pointsToFindSameBlock: Int,
  ) {
    if (SplittingEndStrategy.RandomLine.isAllowedWith(configuration.endStrategy)) {
      // Indent of the line holding offset, which is passed into the filter over candidate lines.
      val indent = countIndent(offset)
      // drop(1) skips the first line range the block walk yields, and take caps how many of the
      // following block lines are considered.
      sameBlockLines(offset)
        .drop(1)
        .take(pointsToFindSameBlock)
        .filter(IndentBasedCutPointCollectorYieldRandomLineEndRangesClosure2(indent))
        .map(IndentBasedCutPointCollectorYieldRandomLineEndRangesClosure3)
        .toList()
        .let { ranges ->
          if (allRandomLineEndings()) ranges
          else listOfNotNull(ranges.singleOrRandom(configuration.random))
        }
        .map { range ->
          CutPoint(offset, range.endExclusive, splittingStrategy).also { cp ->
            cp.put(SPLITTING_END_STRATEGY_KEY, SplittingEndStrategy.RandomLine)
            cp.put(
              SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY,
              nextLineStartsInTheChildScope(cp.endExclusive),
            )
            // A random-line end reaches past the current line, so the cut is marked multi-line.
            cp.put(SINGLE_LINE_CUT_KEY, false)
          }
        }
        .let {
          yieldAll(it)
        }
    }
  }

  private suspend fun SequenceScope<CutPoint>.yieldBlockEndRange(
    splittingStrategy: SplittingStrategy,
    offset: Int,
  ) {
    if (SplittingEndStrategy.Block.isAllowedWith(configuration.endStrategy)) {
      // Null when the offset's line has zero indent or the block walk finds no lines; then no
      // block cut is produced.
      val blockEnd = findEnclosingBlockEnd(offset) ?: return
      TextRange(offset, blockEnd).also { range ->
        if (Documents.isNotBlank(range, text)) {
          CutPoint(range.start, range.endExclusive, splittingStrategy).also { cp ->
            cp.put(SPLITTING_END_STRATEGY_KEY, SplittingEndStrategy.Block)
            cp.put(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY, false)
            // Single-line only if the start and the end, moved back over trailing line breaks, lie
            // on the same line.
            cp.put(SINGLE_LINE_CUT_KEY, onTheSameLine(
              cp.start, advanceBackThroughLineBreaks(cp.endExclusive, text), text
            ))
          }.let {
            yield(it)
          }
        }
      }
    }
  }

  /**
   * Counts from the beginning of the offset's line, not from offset itself, so every offset on a
   * line gets the same value.
   */
  private fun countIndent(offset: Int): Int {
    val currentLine = Documents.getCurrentLineBeginning(text, offset)
    var indent = 0
    var i = 0
    while (currentLine + i in text.indices) {
      // A space adds 1 and a tab adds 4, so "\t  foo" gives 6; counting stops at the first other
      // character or at the end of the text.
      when (text[currentLine + i]) {
        ' ' -> indent += 1
        '\t' -> indent += 4
        else -> break
      }
      i += 1
    }
    return indent
  }

  /** Tries to figure out whether a block started on the next line. */
  internal fun nextLineStartsInTheChildScope(currentLineEndExclusive: Int): Boolean {
    // Compares the line before the line breaks with the line after them; for "a:\n  b" the indents
    // are 0 and 2, so the result is true.
    val currentLine = advanceBackThroughLineBreaks(currentLineEndExclusive, text)
    val nextLine = advanceThroughLineBreaksIfEnabled(currentLineEndExclusive, text, true)
    return countIndent(currentLine) < countIndent(nextLine)
  }

  internal fun findEnclosingBlockEnd(offset: Int): Int? {
    // The block ends at the end of its last collected line.
    return sameBlockLines(offset).lastOrNull()?.first?.endExclusive
  }

  /** Finds all the lines on the same block, with relation to the offset's indent. */
  private fun sameBlockLines(offset: Int): Sequence<Pair<TextRange, Int>> {
    val inBlockLineIndent = countIndent(offset)
    // A zero-indent line is treated as top level with no enclosing block, so both the random-line
    // and block-end cuts are skipped.
    if (inBlockLineIndent == 0) return emptySequence()

    return sequence<Pair<TextRange, Int>> {
      for (range in Documents.lineRanges(text, configuration.fastForwardNewlines, offset)) {
        if (Documents.isNotBlank(range, text)) {
          val indent = countIndent(range.start)
          // Blank lines never end the block; the walk stops at the first non-blank line with a
          // smaller indent, so with a start indent of 4, lines indented 4, 8, blank, 4, 0 yield
          // three lines.
          if (inBlockLineIndent > indent) break
          yield(range to indent)
        }
      }
    }
  }
}
