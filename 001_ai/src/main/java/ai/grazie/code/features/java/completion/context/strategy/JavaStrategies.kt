/*
 * Builds Java context-collection strategies for code completion. Four factory functions each copy
 * a Java configuration's search limit and timeout into the matching Kotlin configuration and call
 * the Kotlin legacy factory, passing on the providers, package cache, pre-score limit and soft
 * timeout. The IoU factory instead builds its strategy directly. In it, package and imported paths
 * feed a declarations extractor, while nearby Java files together with those paths feed a
 * full-file extractor. Contexts are scored by file-line IoU and filtered by a metric picker with
 * the configured threshold and limits, then by a picker that takes the declarations extractor's
 * context type. Its results are cached per current line.
 */
package ai.grazie.code.features.java.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.AggregatedContextCollector
import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.path.AggregatedPathCollector
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.path.PathDistancePathCollector
import ai.grazie.code.features.common.completion.context.picker.ByContextTypePicker
import ai.grazie.code.features.common.completion.context.picker.MetricFilteringSortingPicker
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUContextScorer
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUKey
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.kotlin.completion.context.extractor.KotlinDeclarationsContextExtractor
import ai.grazie.code.features.kotlin.completion.context.path.KotlinCurrentPackagePathCollector
import ai.grazie.code.features.kotlin.completion.context.path.KotlinImportedPathCollector
import ai.grazie.code.features.kotlin.completion.context.path.KotlinPackagePathCollectorConfiguration
import ai.grazie.code.features.kotlin.completion.context.providers.KotlinDeclarationsProvider
import ai.grazie.code.features.kotlin.completion.context.strategy.KotlinImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.kotlin.completion.context.strategy.KotlinPackageAndImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.kotlin.completion.context.strategy.KotlinPackageDeclarationsStrategyConfiguration
import ai.grazie.code.features.kotlin.completion.context.strategy.KotlinPackageDistanceStrategyConfiguration
import ai.grazie.code.features.kotlin.completion.context.strategy.legacyKotlinImportedDeclarationsStrategy
import ai.grazie.code.features.kotlin.completion.context.strategy.legacyKotlinPackageAndImportedDeclarationsStrategy
import ai.grazie.code.features.kotlin.completion.context.strategy.legacyKotlinPackageDeclarationsStrategy
import ai.grazie.code.features.kotlin.completion.context.strategy.legacyKotlinPackageDistanceStrategy
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.utils.cache.SuspendableCache
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

// The Java strategies are the Kotlin ones (same names and shapes) over Java's providers: the package
// path collectors keep to the current file's language, and Java declarations come as the Kotlin
// extractor's context type.

data class JavaPackageDistanceStrategyConfiguration(
    val searchEverywhereLimit: Int = DEFAULT_SEARCH_LIMIT,
    val searchEverywhereTimeout: Duration = DEFAULT_SEARCH_TIMEOUT,
)

/**
 * This has the same two fields as the distance configuration.
 * legacyJavaPackageDeclarationsStrategy copies them by position into
 * KotlinPackageDeclarationsStrategyConfiguration, so any field added here must be passed on by
 * hand.
 */
data class JavaPackageDeclarationsStrategyConfiguration(
    val searchEverywhereLimit: Int = DEFAULT_SEARCH_LIMIT,
    val searchEverywhereTimeout: Duration = DEFAULT_SEARCH_TIMEOUT,
)

/**
 * legacyJavaImportedDeclarationsStrategy reads this. Its defaults come from the two constants
 * below, not from the Kotlin configuration's defaults.
 */
data class JavaImportedDeclarationsStrategyConfiguration(
    val searchEverywhereLimit: Int = DEFAULT_SEARCH_LIMIT,
    val searchEverywhereTimeout: Duration = DEFAULT_SEARCH_TIMEOUT,
)

/**
 * Its fields become the first two constructor arguments of
 * KotlinPackageAndImportedDeclarationsStrategyConfiguration, in the order limit then timeout; any
 * other field would be ignored by the factory.
 */
data class JavaPackageAndImportedDeclarationsStrategyConfiguration(
    val searchEverywhereLimit: Int = DEFAULT_SEARCH_LIMIT,
    val searchEverywhereTimeout: Duration = DEFAULT_SEARCH_TIMEOUT,
)

/** As [JavaPackageAndImportedDeclarationsStrategyConfiguration], with the best nearby Java file kept where its line IoU is at least [iouThreshold]. */
data class JavaIouFileAndPackageAndImportedDeclarationsStrategyConfiguration(
    val searchEverywhereLimit: Int = DEFAULT_SEARCH_LIMIT,
    val searchEverywhereTimeout: Duration = DEFAULT_SEARCH_TIMEOUT,
    val iouThreshold: Double? = 0.5,
    val preSortLimit: Int? = null,
    val postSortLimit: Int? = 1,
    val pathDistanceCollectorConfiguration: PathCollector.Configuration = PathCollector.Configuration(),
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
)

/**
 * This is shared by every Java strategy configuration in this file, so changing it changes the
 * default search limit of all five.
 */
private const val DEFAULT_SEARCH_LIMIT = 50
/**
 * The default timeout of one second, matching the default that JavaImportsResolver.Configuration
 * sets for itself.
 */
private val DEFAULT_SEARCH_TIMEOUT = 1.seconds

/**
 * Every provider is passed unchanged to legacyKotlinPackageDistanceStrategy in this function's own
 * parameter order. Only the two search fields are taken from the Java configuration, so the
 * returned strategy is exactly the Kotlin one built over these providers.
 */
fun <Path, Document> legacyJavaPackageDistanceStrategy(
    languages: LanguageProvider<Path>,
    fileSystem: FileSystemProvider.ReadOnly<Path>,
    contents: DocumentProvider<Path, Document>,
    textSearch: TextSearchProvider.Plain<Path>,
    files: WorkspaceProvider<Path>,
    searchEverywhere: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: JavaPackageDistanceStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = legacyKotlinPackageDistanceStrategy(
    languages, fileSystem, contents, textSearch, files, searchEverywhere, packageProvider, packageCache, preScoreLimit, softTimeout,
    KotlinPackageDistanceStrategyConfiguration(configuration.searchEverywhereLimit, configuration.searchEverywhereTimeout),
)

/**
 * The Kotlin factory takes packageProvider before declarationsProvider, so the call swaps those
 * two relative to this function's parameters. Their types differ, so a wrong order would not
 * compile. The remaining arguments keep their order.
 */
fun <Path> legacyJavaPackageDeclarationsStrategy(
    languages: LanguageProvider<Path>,
    fileSystem: FileSystemProvider.ReadOnly<Path>,
    textSearch: TextSearchProvider.Plain<Path>,
    files: WorkspaceProvider<Path>,
    searchEverywhere: FileSearchProvider<Path>,
    contents: DocumentProvider<Path, *>,
    declarationsProvider: KotlinDeclarationsProvider<Path>,
    packageProvider: PackageProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: JavaPackageDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = legacyKotlinPackageDeclarationsStrategy(
    languages, fileSystem, textSearch, files, searchEverywhere, contents, packageProvider, declarationsProvider, packageCache, preScoreLimit, softTimeout,
    KotlinPackageDeclarationsStrategyConfiguration(configuration.searchEverywhereLimit, configuration.searchEverywhereTimeout),
)

/**
 * The Kotlin factory expects textSearch and regexTextSearch before the workspace provider, and the
 * contents and package provider before the imports and declarations providers, so the arguments
 * are reordered here. preScoreLimit and softTimeout go through untouched.
 */
fun <Path> legacyJavaImportedDeclarationsStrategy(
    languages: LanguageProvider<Path>,
    fileSystem: FileSystemProvider.ReadOnly<Path>,
    files: WorkspaceProvider<Path>,
    contents: DocumentProvider<Path, *>,
    textSearch: TextSearchProvider.Plain<Path>,
    regexTextSearch: TextSearchProvider.Regex<Path>,
    searchEverywhere: FileSearchProvider<Path>,
    declarationsProvider: KotlinDeclarationsProvider<Path>,
    packageProvider: PackageProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: JavaImportedDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = legacyKotlinImportedDeclarationsStrategy(
    languages, fileSystem, textSearch, regexTextSearch, files, searchEverywhere, contents, packageProvider, importsProvider, declarationsProvider,
    packageCache, preScoreLimit, softTimeout,
    KotlinImportedDeclarationsStrategyConfiguration(configuration.searchEverywhereLimit, configuration.searchEverywhereTimeout),
)

/**
 * This is built the same way as the imported-declarations factory, with the same reordering of
 * arguments. It differs only in the Kotlin factory it calls and in the configuration type whose
 * limit and timeout are copied.
 */
fun <Path> legacyJavaPackageAndImportedDeclarationsStrategy(
    languages: LanguageProvider<Path>,
    fileSystem: FileSystemProvider.ReadOnly<Path>,
    contents: DocumentProvider<Path, *>,
    files: WorkspaceProvider<Path>,
    textSearch: TextSearchProvider.Plain<Path>,
    regexTextSearch: TextSearchProvider.Regex<Path>,
    searchEverywhere: FileSearchProvider<Path>,
    declarationsProvider: KotlinDeclarationsProvider<Path>,
    packageProvider: PackageProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: JavaPackageAndImportedDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = legacyKotlinPackageAndImportedDeclarationsStrategy(
    languages, fileSystem, textSearch, regexTextSearch, files, searchEverywhere, contents, packageProvider, importsProvider, declarationsProvider,
    packageCache, preScoreLimit, softTimeout,
    KotlinPackageAndImportedDeclarationsStrategyConfiguration(configuration.searchEverywhereLimit, configuration.searchEverywhereTimeout),
)

/** The best nearby Java file by line IoU where it reaches the threshold, then the package's and the imported files' declarations. */
fun <Path> legacyJavaIouFileAndPackageAndImportedDeclarationsStrategy(
    languages: LanguageProvider<Path>,
    fileSystem: FileSystemProvider.ReadOnly<Path>,
    contents: DocumentProvider<Path, *>,
    files: WorkspaceProvider<Path>,
    textSearch: TextSearchProvider.Plain<Path>,
    regexTextSearch: TextSearchProvider.Regex<Path>,
    searchEverywhere: FileSearchProvider<Path>,
    declarationsProvider: KotlinDeclarationsProvider<Path>,
    packageProvider: PackageProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: JavaIouFileAndPackageAndImportedDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    name = "IouFileAndPackagePublicAndImportedDeclarations",
    description = "One best Java file by IoU metric if its IoU is greater or equal than a configurable threshold, " +
        "then as by PackagePublicAndImportedDeclarations",
    contextCollectionStrategy = {
        val search = KotlinPackagePathCollectorConfiguration(configuration.searchEverywhereLimit, configuration.searchEverywhereTimeout)
        val packagePaths = KotlinCurrentPackagePathCollector(languages, fileSystem, textSearch, files, searchEverywhere, packageProvider, packageCache, search)
        val importedPaths = KotlinImportedPathCollector(
            languages, fileSystem, textSearch, regexTextSearch, searchEverywhere, packageProvider, importsProvider, packageCache, search,
        )
        val nearbyPaths = PathDistancePathCollector(LanguageSet.Completion.Jet.Java, languages, fileSystem, files, configuration.pathDistanceCollectorConfiguration)
        ContextCollectionStrategy(
            AggregatedContextCollector(
                listOf(
                    PathContextCollector(AggregatedPathCollector(listOf(packagePaths, importedPaths)), KotlinDeclarationsContextExtractor(declarationsProvider)),
                    PathContextCollector(AggregatedPathCollector(listOf(nearbyPaths, packagePaths, importedPaths)), FullFileExtractor(contents)),
                ),
            ),
            listOf(FileLinesIOUContextScorer(contents)),
            listOf(
                MetricFilteringSortingPicker(FileLinesIOUKey, configuration.iouThreshold, configuration.preSortLimit, configuration.postSortLimit),
                ByContextTypePicker(KotlinDeclarationsContextExtractor.contextType),
            ),
            files, contents, configuration.commonStrategyConfiguration, CurrentLineCache(contents),
        )
    },
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)
