/*
 * Builds a Kotlin completion context strategy limited to the current file's package.
 * KotlinCurrentPackagePathCollector finds that package's files, and
 * KotlinDeclarationsContextExtractor turns them into context through a PathContextCollector. With
 * a single source of paths, it needs no imports provider or regex search. The legacy wrapper
 * passes no cache argument, so each strategy it builds gets a fresh CurrentLineCache. The
 * packageCache default, by contrast, is evaluated once per wrapper call and shared by every
 * strategy its lambda creates.
 */
package ai.grazie.code.features.kotlin.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.kotlin.completion.context.extractor.KotlinDeclarationsContextExtractor
import ai.grazie.code.features.kotlin.completion.context.path.KotlinCurrentPackagePathCollector
import ai.grazie.code.features.kotlin.completion.context.providers.KotlinDeclarationsProvider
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
 * Callers that keep the packageCache default must name configuration, since it follows a defaulted
 * parameter and has no default of its own. The cache default is tied to the same documentProvider
 * the strategy receives, and both defaults create new objects on every call that omits them.
 */
fun <Path> kotlinPackageDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    packageProvider: PackageProvider<Path>,
    declarationsProvider: KotlinDeclarationsProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    configuration: KotlinPackageDeclarationsStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider),
): ContextCollectionStrategy<Path> {
    // Its settings come from pathCollectorConfiguration, and it shares packageCache with any other
    // collector given the same instance.
    val kotlinCurrentPackagePathCollector = KotlinCurrentPackagePathCollector(
        languageProvider,
        fs,
        textSearchProviderPlain,
        workspaceProvider,
        fileSearch,
        packageProvider,
        packageCache,
        configuration = configuration.pathCollectorConfiguration,
    )

    // The collector is used directly rather than through an AggregatedPathCollector because there
    // is one source of paths. No scorers are supplied and allContextPicker is the sole picker,
    // while settings shared with other strategies come from commonStrategyConfiguration.
    return ContextCollectionStrategy(
        contextCollector = PathContextCollector(
            pathCollector = kotlinCurrentPackagePathCollector,
            contextExtractor = KotlinDeclarationsContextExtractor(declarationsProvider),
        ),
        scorers = listOf(),
        pickers = listOf(allContextPicker()),
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        configuration = configuration.commonStrategyConfiguration,
        cache = cache,
    )
}

/**
 * Wraps the strategy into a legacy strategy that creates it lazily.
 */
fun <Path> legacyKotlinPackageDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    packageProvider: PackageProvider<Path>,
    declarationsProvider: KotlinDeclarationsProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: KotlinPackageDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    name = "PackagePublicDeclarations",
    description = "Kotlin declarations from the current package",
    contextCollectionStrategy = {
        kotlinPackageDeclarationsStrategy(
            languageProvider = languageProvider,
            fs = fs,
            textSearchProviderPlain = textSearchProviderPlain,
            workspaceProvider = workspaceProvider,
            fileSearch = fileSearch,
            documentProvider = documentProvider,
            packageProvider = packageProvider,
            declarationsProvider = declarationsProvider,
            packageCache = packageCache,
            configuration = configuration,
        )
    },
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)
