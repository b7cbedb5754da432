/*
 * Holds the size limits and line counts for the repo-map similar-places strategy, and derives the
 * configuration objects that its parts take.
 */
package ai.jetbrains.code.features.repomap.completion.context.strategy

import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy

/**
 * Defaults: 64 * 1024 = 65536 for the current file length, and 100 * 1024L = 102400 for the file
 * size, as a Long.
 */
data class SimilarPlacesByRepomapStrategyConfiguration(
    val currentFileLengthLimit: Int = 64 * 1024,
    val fileSizeLimit: Long = 100 * 1024L,
    val linesBeforeOffset: Int = 8,
    val linesAfterOffset: Int = 4,
) {
    /**
     * A getter, so each read builds a fresh Configuration from the current fields.
     */
    val commonStrategyConfiguration
        get() = ContextCollectionStrategy.Configuration(currentFileLengthLimit)

    /**
     * Carries only fileSizeLimit; the line counts go straight to the snippet extractor.
     */
    val pathCollectorConfiguration
        get() = PathCollector.Configuration(fileSizeLimit = fileSizeLimit)
}
