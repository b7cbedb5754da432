/*
 * Holds the settings of the Kotlin context-collection strategies. Each pairs a package-search
 * budget (a file count and a time limit) with the common strategy settings. Each exposes that
 * budget as a KotlinPackagePathCollectorConfiguration, built from its own searchLimit and
 * searchTimeout every time it is read. Because the settings are data classes, a copy with changed
 * limits passes those limits on to the path-collector settings it derives.
 */
package ai.grazie.code.features.kotlin.completion.context.strategy

import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.kotlin.completion.context.path.KotlinPackagePathCollectorConfiguration
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/** How many files a package search may find ([searchLimit]) and how long it may take ([searchTimeout]). */
data class KotlinPackageDistanceStrategyConfiguration(
    val searchLimit: Int = DEFAULT_SEARCH_LIMIT,
    val searchTimeout: Duration = DEFAULT_SEARCH_TIMEOUT,
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
) {
    /**
     * A getter, not a stored value: after copy(searchLimit = 10), the path collector also gets a
     * limit of 10.
     */
    val pathCollectorConfiguration: KotlinPackagePathCollectorConfiguration get() = KotlinPackagePathCollectorConfiguration(searchLimit, searchTimeout)
}

/**
 * Has the same fields and defaults as the package-distance configuration; a separate type lets
 * each strategy be configured on its own.
 */
data class KotlinPackageDeclarationsStrategyConfiguration(
    val searchLimit: Int = DEFAULT_SEARCH_LIMIT,
    val searchTimeout: Duration = DEFAULT_SEARCH_TIMEOUT,
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
) {
    val pathCollectorConfiguration: KotlinPackagePathCollectorConfiguration get() = KotlinPackagePathCollectorConfiguration(searchLimit, searchTimeout)
}

/**
 * Has the same shape again, with one search budget for the files the imports lead to.
 */
data class KotlinImportedDeclarationsStrategyConfiguration(
    val searchLimit: Int = DEFAULT_SEARCH_LIMIT,
    val searchTimeout: Duration = DEFAULT_SEARCH_TIMEOUT,
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
) {
    val pathCollectorConfiguration: KotlinPackagePathCollectorConfiguration get() = KotlinPackagePathCollectorConfiguration(searchLimit, searchTimeout)
}

data class KotlinPackageAndImportedDeclarationsStrategyConfiguration(
    val searchLimit: Int = DEFAULT_SEARCH_LIMIT,
    val searchTimeout: Duration = DEFAULT_SEARCH_TIMEOUT,
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
) {
    /**
     * Both path-collector configurations are built from the same searchLimit and searchTimeout, so
     * the current-package search and the imported search get equal budgets: by default 50 files
     * and one second each.
     */
    val currentPackagePathCollectorConfiguration: KotlinPackagePathCollectorConfiguration get() = KotlinPackagePathCollectorConfiguration(searchLimit, searchTimeout)
    val importedPathCollectorConfiguration: KotlinPackagePathCollectorConfiguration get() = KotlinPackagePathCollectorConfiguration(searchLimit, searchTimeout)
}

/**
 * The best nearby file is kept where its line IoU with the current file is at least [iouThreshold];
 * [preSortLimit] and [postSortLimit] bound the files compared and kept.
 */
data class KotlinIouFileAndPackageAndImportedDeclarationsStrategyConfiguration(
    val searchLimit: Int = DEFAULT_SEARCH_LIMIT,
    val searchTimeout: Duration = DEFAULT_SEARCH_TIMEOUT,
    val iouThreshold: Double? = 0.5,
    val preSortLimit: Int? = null,
    val postSortLimit: Int? = 1,
    val pathDistanceCollectorConfiguration: PathCollector.Configuration = PathCollector.Configuration(),
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
) {
    /**
     * As above, both searches share one budget; pathDistanceCollectorConfiguration is set apart
     * and is not derived from it.
     */
    val currentPackagePathCollectorConfiguration: KotlinPackagePathCollectorConfiguration get() = KotlinPackagePathCollectorConfiguration(searchLimit, searchTimeout)
    val importedPathCollectorConfiguration: KotlinPackagePathCollectorConfiguration get() = KotlinPackagePathCollectorConfiguration(searchLimit, searchTimeout)
}

/**
 * These are the defaults of every configuration here: at most 50 files per search, within one
 * second.
 */
private const val DEFAULT_SEARCH_LIMIT = 50
private val DEFAULT_SEARCH_TIMEOUT = 1.seconds
