/*
 * Builds the Kotlin "package distance" context strategy for completion. A path collector picks
 * Kotlin files by package distance, and a full-file extractor turns each chosen path into context.
 * A single picker keeps all of the extracted context. The legacy variant wraps the same
 * construction in a named delegate with a pre-score limit and a soft timeout. Every strategy its
 * lambda builds reuses the one packageCache bound when the legacy function was called.
 */
package ai.grazie.code.features.kotlin.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.kotlin.completion.context.path.KotlinPackageDistancePathCollector
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import kotlin.time.Duration

/**
 * The configuration is split in two: pathCollectorConfiguration drives the path collector, and
 * commonStrategyConfiguration goes to the outer strategy. When no cache is passed, a
 * CurrentLineCache over the same documentProvider is created for each call. When packageCache is
 * omitted, a new suspendable cache is created for each call, so separate strategies do not share
 * package lookups unless the caller passes one in.
 */
fun <Path, Document> kotlinPackageDistanceStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    configuration: KotlinPackageDistanceStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider),
): ContextCollectionStrategy<Path> = ContextCollectionStrategy(
    PathContextCollector(
        pathCollector = KotlinPackageDistancePathCollector(
            languageProvider = languageProvider,
            fs = fs,
            textSearchProvider = textSearchProviderPlain,
            workspaceProvider = workspaceProvider,
            fileSearchProvider = fileSearch,
            packageProvider = packageProvider,
            packageCache = packageCache,
            configuration = configuration.pathCollectorConfiguration,
        ),
        contextExtractor = FullFileExtractor(documentProvider),
    ),
    emptyList(),
    pickers = listOf(allContextPicker()),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    configuration = configuration.commonStrategyConfiguration,
    cache = cache,
)

/**
 * There is no cache parameter here, so every strategy built by the lambda falls back to its own
 * default CurrentLineCache. The lambda captures all arguments, so later invocations rebuild the
 * strategy from identical providers and configuration. The name and description strings identify
 * this strategy inside the delegate.
 */
fun <Path, Document> legacyKotlinPackageDistanceStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: KotlinPackageDistanceStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    name = "PackageDistance",
    description = "Kotlin files from the current and nearby packages",
    contextCollectionStrategy = {
        kotlinPackageDistanceStrategy<Path, Document>(
            languageProvider = languageProvider,
            fs = fs,
            documentProvider = documentProvider,
            textSearchProviderPlain = textSearchProviderPlain,
            workspaceProvider = workspaceProvider,
            fileSearch = fileSearch,
            packageProvider = packageProvider,
            packageCache = packageCache,
            configuration = configuration,
        )
    },
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)
