/*
 * Turns cut points into splits and picks which cut points each file keeps. Selection removes
 * duplicates, randomly samples down to the configured count, then sorts by start and end offsets.
 * A JVM-wide system property records whether all cut points are wanted.
 */
package ai.grazie.code.features.common.cli.completion.splitting

import ai.grazie.DataHolder
import java.nio.file.Path
import kotlin.random.Random

internal val SPLITTING_END_STRATEGY_KEY = DataHolder.Key<SplittingEndStrategy>()

internal val SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY = DataHolder.Key<Boolean>()

internal val SINGLE_LINE_CUT_KEY = DataHolder.Key<Boolean>()

/**
 * Gives prefix, middle [start, endExclusive) and suffix. Offsets must lie within text with start ≤
 * endExclusive, or substring throws.
 */
internal fun CutPoint.toSplit(path: Path, text: String): Split {
  return Split(
      path = path,
      type = type.id,
      endType = get(SPLITTING_END_STRATEGY_KEY),
      parts = Split.Parts(text.substring(0, start), text.substring(start, endExclusive), text.substring(endExclusive, text.length)),
      postprocessing = postprocessing
  )
}

/**
 * One element is returned without drawing from the generator. An empty list gives null.
 */
internal fun <T> List<T>.singleOrRandom(random: Random): T? =
  when (size) {
    1 -> first()
    else -> randomOrNull(random)
  }

// Toggles a JVM-wide system property that allCutPoints() reads back
internal fun cutPoints(all: Boolean) {
  if (all) {
    System.setProperty("CE_ALL_CUT_POINTS", "true")
  }
  else {
    System.clearProperty("CE_ALL_CUT_POINTS")
  }
}

internal fun allCutPoints(): Boolean {
  return System.getProperty("CE_ALL_CUT_POINTS") != null
}

internal fun <T> selectCuts(cuts: List<T>, numberOfSplits: Int, random: Random): List<T> =
  cuts
    .distinct()
    .let {
    // A negative count keeps every distinct cut. For example, 5 distinct cuts with 3 requested
    // yields 3 shuffled picks.
    if (numberOfSplits < 0 || it.size <= numberOfSplits) it
    else it
        .asSequence()
        .shuffled(random)
        .take(numberOfSplits)
        .toList()
  }

internal fun sortCuts(cuts: List<CutPoint>): List<CutPoint> =
  cuts.sortedWith(compareBy({ it.start }, { it.endExclusive }))

internal fun List<CutPoint>.selectCutsAndSort(configuration: SplittingConfiguration.File): List<CutPoint> =
  sortCuts(selectCuts(this, configuration.splitsPerFile, configuration.random))
