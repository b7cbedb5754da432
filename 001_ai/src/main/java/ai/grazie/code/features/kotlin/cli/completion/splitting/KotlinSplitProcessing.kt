package ai.grazie.code.features.kotlin.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessor

/**
 * The split processings of Kotlin. The project's files name none but the plumbing (a processor per
 * strategy, the sampled splits marked with the strategy's id), so the one strategy keeps each split
 * as it is.
 */
object KotlinKeepSplit : SplitProcessingStrategy {
    /**
     * Marks the sampled splits processed by this strategy.
     */
    override val id: String = "kotlin-keep"
}

/**
 * The processor returns each split unchanged.
 */
fun kotlinSplitProcessingStrategies(): Map<SplitProcessingStrategy, SplitProcessor> =
    mapOf(KotlinKeepSplit to SplitProcessor { it })
