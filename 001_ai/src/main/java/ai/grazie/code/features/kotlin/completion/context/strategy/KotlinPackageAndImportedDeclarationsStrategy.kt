/*
 * Builds a Kotlin completion context strategy that gathers candidate files from two sources: the
 * files in the current file's package and the files its imports point to. It then turns those
 * files into context by extracting their declarations. Both path collectors feed one
 * AggregatedPathCollector, and a PathContextCollector passes its output to
 * KotlinDeclarationsContextExtractor. The legacy wrapper evaluates its own packageCache default
 * once and captures it in the factory lambda. As a result, every strategy that lambda builds
 * shares one package cache but gets a fresh CurrentLineCache from this function's default
 * argument.
 */
package ai.grazie.code.features.kotlin.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.path.AggregatedPathCollector
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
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
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import kotlin.time.Duration


/**
 * The same packageCache instance is handed to both path collectors, so a package lookup cached by
 * one is visible to the other within this strategy. packageCache has a default but the later
 * configuration parameter does not, so a caller that keeps the packageCache default must pass
 * configuration by name. The cache default is built from the same documentProvider the strategy
 * receives. Each call that omits these arguments creates new cache objects.
 */
fun <Path> kotlinPackageAndImportedDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    packageProvider: PackageProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    declarationsProvider: KotlinDeclarationsProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    configuration: KotlinPackageAndImportedDeclarationsStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider),
): ContextCollectionStrategy<Path> {
    // Uses the plain text search and the workspace provider but not the regex search; its settings
    // come from the current-package section of the combined configuration.
    val kotlinCurrentPackagePathCollector = KotlinCurrentPackagePathCollector(
        languageProvider,
        fs,
        textSearchProviderPlain,
        workspaceProvider,
        fileSearch,
        packageProvider,
        packageCache,
        configuration = configuration.currentPackagePathCollectorConfiguration,
    )
    // Takes its own section of the configuration, so the settings for imported files can be tuned
    // apart from those for the current package; it also needs importsProvider and the regex
    // search, which the current-package collector does not.
    val kotlinImportedPathCollector = KotlinImportedPathCollector(
        languageProvider,
        fs,
        textSearchProviderPlain,
        textSearchProviderRegex,
        fileSearch,
        packageProvider,
        importsProvider,
        packageCache,
        configuration = configuration.importedPathCollectorConfiguration,
    )

    // The current-package collector is listed before the imported one, matching the legacy
    // wrapper's description of package declarations first. No scorers are supplied and
    // allContextPicker is the sole picker, while settings shared with other strategies come from
    // commonStrategyConfiguration.
    return ContextCollectionStrategy(
        contextCollector = PathContextCollector(
            pathCollector = AggregatedPathCollector(
                listOf<PathCollector<Path>>(
                    kotlinCurrentPackagePathCollector,
                    kotlinImportedPathCollector,
                ),
            ),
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
fun <Path> legacyKotlinPackageAndImportedDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    packageProvider: PackageProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    declarationsProvider: KotlinDeclarationsProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: KotlinPackageAndImportedDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    name = "PackagePublicAndImportedDeclarations",
    description = "PackagePublicDeclarations, then ImportedDeclarations",
    contextCollectionStrategy = {
        kotlinPackageAndImportedDeclarationsStrategy(
            languageProvider = languageProvider,
            fs = fs,
            textSearchProviderPlain = textSearchProviderPlain,
            textSearchProviderRegex = textSearchProviderRegex,
            workspaceProvider = workspaceProvider,
            fileSearch = fileSearch,
            documentProvider = documentProvider,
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
