package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessor

/**
 * The split processings of Python. As for Kotlin, the project's files name none but the plumbing (a
 * processor per strategy, the sampled splits marked with the strategy's id), so the one strategy
 * keeps each split as it is.
 */
object PythonKeepSplit : SplitProcessingStrategy {
    override val id: String = "python-keep"
}

/**
 * Each strategy maps to its processor; the identity processor returns every split unchanged.
 */
fun pythonSplitProcessingStrategies(): Map<SplitProcessingStrategy, SplitProcessor> =
    mapOf(PythonKeepSplit to SplitProcessor { it })
