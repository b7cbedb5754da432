/*
 * Builds a context collection strategy that gathers files from the current directory, reads each
 * one whole as its context, applies no scorers and keeps every collected context through
 * allContextPicker. The same workspace and document providers are given both to the path collector
 * or extractor and to the strategy itself. The single configuration object is split into its
 * path-collector part and its common strategy part.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.path.CurrentDirectoryFilesPathCollector
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.model.WorkspaceProvider

/**
 * The default cache is a new CurrentFileCache made on each call, so two strategies built without
 * an explicit cache do not share one; pass the same instance to share it.
 */
public fun <Path, Document> directoryStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    fileSystemProviderRead: FileSystemProvider.Read<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    configuration: DirectoryStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentFileCache<Path>()
): ContextCollectionStrategy<Path> = ContextCollectionStrategy(
    contextCollector = PathContextCollector(
        pathCollector = CurrentDirectoryFilesPathCollector(
            queriedLanguages = queriedLanguages,
            languageProvider = languageProvider,
            fileSystemProviderSelect = fileSystemProviderSelect,
            fileSystemProviderRead = fileSystemProviderRead,
            workspaceProvider = workspaceProvider,
            configuration = configuration.pathCollectorConfiguration
        ),
        contextExtractor = FullFileExtractor(documentProvider)
    ),
    scorers = emptyList(),
    pickers = listOf(allContextPicker()),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    configuration = configuration.commonStrategyConfiguration,
    cache = cache,
)
