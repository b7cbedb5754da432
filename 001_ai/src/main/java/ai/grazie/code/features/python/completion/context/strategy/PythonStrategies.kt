/*
 * Builds two legacy context-collection strategies for Python completion that draw on the modules
 * and packages the current file imports: one supplies their whole files, the other only their
 * declarations. Both delegate to importedModulesStrategy, which pairs one path collector with one
 * extractor and wraps them in a ContextCollectionStrategy whose single picker is allContextPicker.
 * The legacy delegate gets a name, a description and a lambda that creates that strategy, plus the
 * pre-score limit and soft timeout. The search cache, keyed by ImportedQualifiedName, is passed
 * through unchanged to the path collector, so callers that share one cache share its entries.
 */
package ai.grazie.code.features.python.completion.context.strategy

import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.kotlin.completion.context.extractor.KotlinDeclarationsContextExtractor
import ai.grazie.code.features.kotlin.completion.context.providers.KotlinDeclarationsProvider
import ai.grazie.code.features.python.completion.context.path.PythonImportedModulesPathCollector
import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.utils.cache.SuspendableCache
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/** [concurrency] is kept for the callers that set it; the imports are looked up one after another. */
data class PythonImportedModulesAndPackagesStrategyConfiguration(
    val searchEverywhereTimeout: Duration = 1.seconds,
    val concurrency: Int = -1,
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
)

/**
 * Settings of the declarations variant: the timeout handed to the path collector as searchTimeout,
 * the declaration options used on every getDeclarations call, and the common strategy settings.
 */
data class PythonImportedModulesAndPackagesDeclarationsStrategyConfiguration(
    val searchEverywhereTimeout: Duration = 1.seconds,
    val declarationOptions: PythonDeclarationsProvider.DeclarationOptions = PythonDeclarationsProvider.DeclarationOptions(),
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
)

/** The whole files of the modules and packages the current file imports. */
fun <Path, Document> legacyPythonImportedModulesAndPackagesStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    searchCache: SuspendableCache<ImportedQualifiedName, List<Path>>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: PythonImportedModulesAndPackagesStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    "ImportedModulesAndPackages",
    "Python files of the imported modules and packages",
    {
        /**
         * Whole-file variant: FullFileExtractor turns each collected path into context through the
         * same document provider the strategy gets.
         */
        importedModulesStrategy(
            languageProvider, fs, documentProvider, workspaceProvider, fileSearch, importsProvider, searchCache, configuration.searchEverywhereTimeout,
            FullFileExtractor(documentProvider), configuration.commonStrategyConfiguration,
        )
    },
    preScoreLimit,
    softTimeout,
)

/** The declarations of the modules and packages the current file imports. */
fun <Path, Document> legacyPythonImportedModulesAndPackagesDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    declarationsProvider: PythonDeclarationsProvider<Path>,
    searchCache: SuspendableCache<ImportedQualifiedName, List<Path>>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: PythonImportedModulesAndPackagesDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    "ImportedModulesAndPackagesDeclarations",
    "Declarations of the imported Python modules and packages",
    {
        // Adapts the Python provider to the Kotlin declarations interface that
        // KotlinDeclarationsContextExtractor takes, so the extractor can call it with the path
        // alone.
        val declarations = object : KotlinDeclarationsProvider<Path> {
            // The configured options are read from the configuration on each call; for example,
            // includePrivate = true lets names such as `_helper` through.
            override suspend fun getDeclarations(path: Path) = declarationsProvider.getDeclarations(path, configuration.declarationOptions)
        }
        // The path collection is the same as in the whole-file variant; only the extractor
        // differs, and it reports its context under DECLARATIONS.
        importedModulesStrategy(
            languageProvider, fs, documentProvider, workspaceProvider, fileSearch, importsProvider, searchCache, configuration.searchEverywhereTimeout,
            KotlinDeclarationsContextExtractor(declarations, DECLARATIONS), configuration.commonStrategyConfiguration,
        )
    },
    preScoreLimit,
    softTimeout,
)

/**
 * The context type under which the declarations extractor reports what it extracts.
 */
private val DECLARATIONS = ContextType("python-declarations", "Declarations")

/**
 * Shared assembly for both variants. PythonImportedModulesPathCollector gets the imports provider,
 * file search, search cache and searchTimeout, and the given extractor turns each path it yields
 * into context. The same document provider goes to the strategy and to its CurrentLineCache.
 */
private fun <Path> importedModulesStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, *>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    searchCache: SuspendableCache<ImportedQualifiedName, List<Path>>,
    searchTimeout: Duration,
    extractor: FromPathContextExtractor<Path>,
    configuration: ContextCollectionStrategy.Configuration,
) = ContextCollectionStrategy(
    PathContextCollector(
        PythonImportedModulesPathCollector(languageProvider, fs, workspaceProvider, fileSearch, importsProvider, searchCache, searchTimeout),
        extractor,
    ),
    emptyList(),
    listOf(allContextPicker()),
    workspaceProvider,
    documentProvider,
    configuration,
    CurrentLineCache(documentProvider),
)
