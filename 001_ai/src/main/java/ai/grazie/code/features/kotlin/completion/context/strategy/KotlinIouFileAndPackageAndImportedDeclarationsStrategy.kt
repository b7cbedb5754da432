/*
 * Assembles a Kotlin code-completion context strategy from path collectors, context extractors,
 * one scorer and two pickers. Three path collectors find candidate files: files near the current
 * one, files of the current package, and files reached through imports. The package and import
 * collectors feed two extractors, one pulling declarations and one taking whole files, while the
 * nearby collector feeds only the whole-file extractor. Every candidate is scored by the
 * file-lines IoU metric and then narrowed by the pickers. The legacy variant wraps the same
 * construction in a lambda handed to a delegate.
 */
package ai.grazie.code.features.kotlin.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.AggregatedContextCollector
import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.path.AggregatedPathCollector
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
import ai.grazie.code.features.kotlin.completion.context.providers.KotlinDeclarationsProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import kotlin.time.Duration

/**
 * Builds a new strategy graph on each call. Kotlin evaluates default arguments at every call, so a
 * caller that omits packageCache or cache gets a fresh instance each time. The package and import
 * collectors share one packageCache and so reuse each other's package lookups. All tuning values
 * come from configuration, which is split into per-component sections.
 */
fun <Path, Document> kotlinIouFileAndPackageAndImportedDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    declarationsProvider: KotlinDeclarationsProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    configuration: KotlinIouFileAndPackageAndImportedDeclarationsStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider),
): ContextCollectionStrategy<Path> {
    // Queries only the Kotlin language set. This collector appears only in the whole-file
    // collector below, so nearby files never reach the declarations extractor.
    val nearbyPaths = PathDistancePathCollector(
        queriedLanguages = LanguageSet.Completion.Jet.kotlin,
        languageProvider = languageProvider,
        fs = fs,
        workspaceProvider = workspaceProvider,
        configuration = configuration.pathDistanceCollectorConfiguration,
    )
    // Receives the plain text search provider only. It shares packageCache with importedPaths
    // below. This same instance is placed in both aggregated collectors, so any state it holds is
    // shared by both extraction paths.
    val packagePaths = KotlinCurrentPackagePathCollector(
        languageProvider = languageProvider,
        fs = fs,
        textSearchProvider = textSearchProviderPlain,
        workspaceProvider = workspaceProvider,
        fileSearchProvider = fileSearch,
        packageProvider = packageProvider,
        packageCache = packageCache,
        configuration = configuration.currentPackagePathCollectorConfiguration,
    )
    // Receives both the plain and the regex search providers, and is the only collector here that
    // uses importsProvider. Like packagePaths, this one instance serves both aggregated
    // collectors.
    val importedPaths = KotlinImportedPathCollector(
        languageProvider = languageProvider,
        fs = fs,
        textSearchProviderPlain = textSearchProviderPlain,
        textSearchProviderRegex = textSearchProviderRegex,
        fileSearch = fileSearch,
        packageProvider = packageProvider,
        importsProvider = importsProvider,
        packageCache = packageCache,
        configuration = configuration.importedPathCollectorConfiguration,
    )
    // Produces two kinds of context from overlapping path sets. Package and imported paths yield
    // declaration contexts through KotlinDeclarationsContextExtractor. Nearby, package and
    // imported paths yield whole-file contexts through FullFileExtractor, so a package or imported
    // file can produce both kinds. FileLinesIOUContextScorer attaches the FileLinesIOUKey metric
    // that the first picker filters on with iouThreshold, bounded by preSortLimit and
    // postSortLimit. ByContextTypePicker, listed after it, is keyed to the declarations
    // extractor's context type.
    return ContextCollectionStrategy(
        contextCollector = AggregatedContextCollector(
            contextCollectors = listOf(
                PathContextCollector(
                    pathCollector = AggregatedPathCollector(
                        listOf(
                            packagePaths,
                            importedPaths,
                        ),
                    ),
                    contextExtractor = KotlinDeclarationsContextExtractor(declarationsProvider),
                ),
                PathContextCollector(
                    pathCollector = AggregatedPathCollector(
                        listOf(
                            nearbyPaths,
                            packagePaths,
                            importedPaths,
                        ),
                    ),
                    contextExtractor = FullFileExtractor(documentProvider),
                ),
            ),
        ),
        scorers = listOf(
            FileLinesIOUContextScorer(documentProvider),
        ),
        pickers = listOf(
            MetricFilteringSortingPicker(
                metricKey = FileLinesIOUKey,
                threshold = configuration.iouThreshold,
                preSortLimit = configuration.preSortLimit,
                postSortLimit = configuration.postSortLimit,
            ),
            ByContextTypePicker(KotlinDeclarationsContextExtractor.contextType),
        ),
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        configuration = configuration.commonStrategyConfiguration,
        cache = cache,
    )
}

/**
 * Adapts the strategy to the legacy interface. The builder lambda is handed to the delegate
 * unevaluated. The packageCache default is created once per call of this function and captured by
 * the lambda, so every strategy the lambda builds shares it. No cache is passed, so each build
 * gets a new CurrentLineCache. preScoreLimit and softTimeout go only to the delegate, not to the
 * built strategy.
 */
fun <Path, Document> legacyKotlinIouFileAndPackageAndImportedDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    declarationsProvider: KotlinDeclarationsProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: KotlinIouFileAndPackageAndImportedDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    name = "IouFileAndPackagePublicAndImportedDeclarations",
    description = "One best Kotlin file by IoU metric if its IoU is greater or equal than a configurable threshold, " +
            "then as by PackagePublicAndImportedDeclarations",
    contextCollectionStrategy = {
        kotlinIouFileAndPackageAndImportedDeclarationsStrategy(
            languageProvider = languageProvider,
            fs = fs,
            documentProvider = documentProvider,
            textSearchProviderPlain = textSearchProviderPlain,
            textSearchProviderRegex = textSearchProviderRegex,
            workspaceProvider = workspaceProvider,
            fileSearch = fileSearch,
            packageProvider = packageProvider,
            importsProvider = importsProvider,
            declarationsProvider = declarationsProvider,
            packageCache = packageCache,
            configuration = configuration,
        )
    },
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)
