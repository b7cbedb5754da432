package ai.grazie.code.features.common.cli.completion.splitting

import ai.grazie.code.files.model.LanguageSet
import java.nio.file.Path
import kotlin.random.Random

data class SplittingConfiguration(
  val languageSet: LanguageSet,
  val inputDirectory: Path,
  val outputFile: Path,
  val strategies: List<SplittingStrategy>,
  val splitsPerFile: Int = DEFAULT_SPLITS_PER_FILE,
  val fileLimit: Int = DEFAULT_FILE_LIMIT,
  val seed: Int?,
  val fastForwardNewlines: Boolean = DEFAULT_FAST_FORWARD_NEWLINES,
  val emptyMiddleProbability: Double = DEFAULT_EMPTY_MIDDLE_PROBABILITY,
  val hangingMiddleProbability: Double = DEFAULT_HANGING_MIDDLE_PROBABILITY,
  val endStrategy: SplittingEndStrategy = SplittingEndStrategy.All,
  val privateDataMarkers: Set<String> = PRIVATE_DATA_MARKERS,
  val randomLineStrategyIntervalMax: Int = DEFAULT_RANDOM_LINE_STRATEGY_INTERVAL_MAX
) {
  /**
   * A null seed falls back to the shared Random.Default, so runs are not reproducible; a given
   * seed yields the same sequence each run.
   */
  val random: kotlin.random.Random by lazy { seed?.let { Random(it) } ?: Random.Default }
  /**
   * Carries only per-file settings; languageSet, directories and fileLimit stay on the outer
   * configuration. Built once on first access from the values fixed at construction.
   */
  val fileConfiguration: File by lazy {
    File(
      strategies,
      splitsPerFile,
      seed,
      fastForwardNewlines,
      emptyMiddleProbability,
      hangingMiddleProbability,
      endStrategy,
      privateDataMarkers,
      randomLineStrategyIntervalMax
    )
  }

  init {
    // Fails construction with IllegalArgumentException, so every instance has at least one
    // strategy to pick from.
    require(strategies.isNotEmpty()) { "Splitting strategy is not provided" }
  }

  companion object {
    const val DEFAULT_SPLITS_PER_FILE = 10
    /**
     * Int.MAX_VALUE acts as no limit on the number of files processed.
     */
    const val DEFAULT_FILE_LIMIT = Int.MAX_VALUE
    const val DEFAULT_FAST_FORWARD_NEWLINES = false
    /**
     * With 0.05, roughly 1 split in 20 gets an empty middle.
     */
    const val DEFAULT_EMPTY_MIDDLE_PROBABILITY = 0.05
    const val DEFAULT_HANGING_MIDDLE_PROBABILITY = 0.05
    const val DEFAULT_RANDOM_LINE_STRATEGY_INTERVAL_MAX = 10

    /**
     * Default set copied into each File unless overridden.
     */
    val PRIVATE_DATA_MARKERS = setOf(
      "<EMAIL>",
      "<KEY>",
      "<NAME>",
      "<PASSWORD>",
      "<IP_ADDRESS>",
      "<USERNAME>"
    )
  }

  /**
   * Configuration for splitting the file
   * @param strategies splitting strategies to use
   * @param splitsPerFile how many splits to produce from 1 file
   * @param seed optional seed to split files deterministically
   * @param fastForwardNewlines whether to extend solution by newlines
   * @param emptyMiddleProbability probability to set middle as empty
   * @param hangingMiddleProbability probability to make middle without ending
   * @param endStrategy constraint for selecting lines after the splitting point
   * @param privateDataMarkers potentially private data markers in files
   */
  class File(
    val strategies: List<SplittingStrategy>,
    val splitsPerFile: Int = DEFAULT_SPLITS_PER_FILE,
    val seed: Int?,
    val fastForwardNewlines: Boolean = DEFAULT_FAST_FORWARD_NEWLINES,
    val emptyMiddleProbability: Double = DEFAULT_EMPTY_MIDDLE_PROBABILITY,
    val hangingMiddleProbability: Double = DEFAULT_HANGING_MIDDLE_PROBABILITY,
    val endStrategy: SplittingEndStrategy = SplittingEndStrategy.All,
    val privateDataMarkers: Set<String> = PRIVATE_DATA_MARKERS,
    val randomLineStrategyIntervalMax: Int = DEFAULT_RANDOM_LINE_STRATEGY_INTERVAL_MAX,
  ) {
    /**
     * Separate lazy generator from the outer random; with the same seed both start the identical
     * sequence, so drawing from both repeats values rather than continuing one stream.
     */
    val random: kotlin.random.Random by lazy { seed?.let { Random(it) } ?: Random.Default }
  }
}
