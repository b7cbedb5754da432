/*
 * Builds a Kotlin completion context strategy that draws declarations from files reached through
 * what the current file imports. A path collector finds candidate files using language, file
 * system, text and file search, package and import data, plus a cache keyed by string that maps to
 * lists of paths. PathContextCollector hands those paths to an extractor that reads declarations
 * through the declarations provider. The result runs through ContextCollectionStrategy with no
 * scorers. The legacy entry point wraps the same construction in a delegate that adds a pre-score
 * limit and a soft timeout.
 */
package ai.grazie.code.features.kotlin.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.kotlin.completion.context.extractor.KotlinDeclarationsContextExtractor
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
 * The configuration is split in two: its pathCollectorConfiguration goes to the path collector and
 * its commonStrategyConfiguration to the outer strategy. The packageCache default is created anew
 * on each call, so callers that want lookups shared across strategies must pass one instance in.
 * The default cache is built from the same documentProvider the strategy receives.
 */
public fun <Path> kotlinImportedDeclarationsStrategy(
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
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(
        500, 60000
    ),
    configuration: KotlinImportedDeclarationsStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache<Path>(documentProvider)
): ContextCollectionStrategy<Path> {
    // Only the providers needed to locate files go here; workspaceProvider, documentProvider and
    // declarationsProvider are used by later stages instead.
    val pathCollector = KotlinImportedPathCollector(
        languageProvider = languageProvider,
        fs = fs,
        textSearchProviderPlain = textSearchProviderPlain,
        textSearchProviderRegex = textSearchProviderRegex,
        fileSearch = fileSearch,
        packageProvider = packageProvider,
        importsProvider = importsProvider,
        packageCache = packageCache,
        configuration = configuration.pathCollectorConfiguration
    )

    // The collector turns each collected path into context by running
    // KotlinDeclarationsContextExtractor on it, so path finding and declaration reading stay
    // separate steps.
    val contextCollector = PathContextCollector(
        pathCollector = pathCollector,
        contextExtractor = KotlinDeclarationsContextExtractor(
            declarationsProvider = declarationsProvider
        )
    )
    // With an empty scorer list, nothing ranks the items, and allContextPicker is the only picker
    // applied.
    return ContextCollectionStrategy(
        contextCollector = contextCollector,
        scorers = listOf(),
        pickers = listOf(allContextPicker()),
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        configuration = configuration.commonStrategyConfiguration,
        cache = cache
    )
}

/**
 * The packageCache default is evaluated once per call of this function and captured by the lambda
 * below, so every strategy the delegate builds from it shares that one cache. The name and
 * description strings label the delegate.
 */
public fun <Path> legacyKotlinImportedDeclarationsStrategy(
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
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(
        500, 60000
    ),
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: KotlinImportedDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    name = "ImportedDeclarations",
    description = "Kotlin declarations from files containing imported items",
    // The wrapped strategy is built on demand with the default per-line cache
    contextCollectionStrategy = {
        kotlinImportedDeclarationsStrategy(
            languageProvider,
            fs,
            textSearchProviderPlain,
            textSearchProviderRegex,
            workspaceProvider,
            fileSearch,
            documentProvider,
            packageProvider,
            importsProvider,
            declarationsProvider,
            packageCache,
            configuration
        )
    },
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout
)
