/*
 * Builds the HCL context strategy that gathers variable and locals declarations from sibling
 * files. The main factory wires HclDirectoryVariablesAndLocalsPaths, which picks the files, into a
 * PathContextCollector together with HclVariablesAndLocalsExtractor, which reads declarations from
 * those files, and adds a single allContextPicker. The legacy factory wraps the same strategy with
 * a name, description, pre-score limit and soft timeout. It supplies the strategy through a lambda
 * rather than as a built instance. The configuration class carries only the common strategy
 * settings.
 */
package ai.grazie.code.features.hcl.completion

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.hcl.completion.providers.HclVariablesProvider
import ai.grazie.code.features.hcl.completion.providers.RegexHclVariablesProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.WorkspaceProvider
import kotlin.time.Duration

/**
 * The configuration parameter has no default but follows the defaulted variablesProvider. A caller
 * that wants to keep that default must therefore pass configuration by name. The cache falls back
 * to a CurrentLineCache over the same documentProvider.
 */
fun <Path, Document : Any> hclDirectoryVariablesAndLocalsStrategy(
    languageProvider: LanguageProvider<Path>,
    fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    variablesProvider: HclVariablesProvider<Path> = RegexHclVariablesProvider(documentProvider),
    configuration: HclDirectoryVariablesAndLocalsStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider)
): ContextCollectionStrategy<Path> = ContextCollectionStrategy(
    PathContextCollector(
        HclDirectoryVariablesAndLocalsPaths(languageProvider, fileSystemProviderSelect, textSearchProviderPlain),
        HclVariablesAndLocalsExtractor(documentProvider, variablesProvider)
    ),
    emptyList(),
    listOf(allContextPicker()),
    workspaceProvider,
    documentProvider,
    configuration.commonStrategyConfiguration,
    cache
)

/**
 * This factory has no cache parameter, so every strategy it builds uses the default
 * CurrentLineCache.
 */
fun <Path, Document : Any> legacyHclDirectoryVariablesAndLocalsStrategy(
    languageProvider: LanguageProvider<Path>,
    fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    variablesProvider: HclVariablesProvider<Path> = RegexHclVariablesProvider(documentProvider),
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: HclDirectoryVariablesAndLocalsStrategyConfiguration
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    name = "DirectoryVariablesAndLocals",
    description = "'variable' and 'locals' declaration in the parent directory",
    contextCollectionStrategy = {
        hclDirectoryVariablesAndLocalsStrategy(
            languageProvider,
            fileSystemProviderSelect,
            workspaceProvider,
            documentProvider,
            textSearchProviderPlain,
            variablesProvider,
            configuration
        )
    },
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout
)

/**
 * Every field has a default, so HclDirectoryVariablesAndLocalsStrategyConfiguration() yields the
 * default common configuration.
 */
data class HclDirectoryVariablesAndLocalsStrategyConfiguration(
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
)
