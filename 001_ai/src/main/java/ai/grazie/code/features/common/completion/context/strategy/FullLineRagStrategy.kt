/*
 * Builds the full-line retrieval strategy in two steps: the first overload assembles a path
 * collector from the language, file system, workspace and editor activity providers, then hands it
 * to the second, which wires extraction, scoring and picking around any path collector. Paths flow
 * into FullLineRagContextExtractor, the extracted contexts are scored by FullLineRagContextScorer
 * using the text encoder and chunk size, and MetricFilteringSortingPicker chooses among them by
 * the FullLineRagKey metric. Both overloads share one FullLineRagStrategyConfiguration, and each
 * of its parts goes to a different stage.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.activity.model.EditorActivityProvider
import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullLineRagContextExtractor
import ai.grazie.code.features.common.completion.context.path.AggregatedPathCollector
import ai.grazie.code.features.common.completion.context.path.CurrentPathCollector
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.path.PathDistancePathCollector
import ai.grazie.code.features.common.completion.context.path.RecentFilesPathCollector
import ai.grazie.code.features.common.completion.context.picker.MetricFilteringSortingPicker
import ai.grazie.code.features.common.completion.context.scorer.FullLineRagContextScorer
import ai.grazie.code.features.common.completion.context.scorer.FullLineRagKey
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.model.nlp.encoder.TextEncoder

public fun <Path, Document> fullLineRagStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    editorActivityProvider: EditorActivityProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textEncoder: TextEncoder,
    configuration: FullLineRagStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider),
): ContextCollectionStrategy<Path> {
    // listOfNotNull drops the current-path collector when fromTheSameFile is false, because takeIf
    // then yields null; for example, with it false the aggregate holds two collectors, recent
    // files then path distance, and with it true it holds three, current path first. The same fs
    // value serves as the read provider for recent files and as the file system for path distance,
    // and pathCollectorConcurrency is handed to the aggregate as its concurrency.
    val pathCollector = AggregatedPathCollector(
        listOfNotNull(
            CurrentPathCollector<Path>().takeIf { configuration.fromTheSameFile },
            RecentFilesPathCollector(
                queriedLanguages = queriedLanguages,
                languageProvider = languageProvider,
                workspaceProvider = workspaceProvider,
                editorActivityProvider = editorActivityProvider,
                fileSystemProviderRead = fs,
                configuration = configuration.pathCollectorConfiguration
            ),
            PathDistancePathCollector(
                queriedLanguages = queriedLanguages,
                languageProvider = languageProvider,
                fs = fs,
                workspaceProvider = workspaceProvider,
                configuration = configuration.pathCollectorConfiguration
            )
        ),
        collectContextConcurrency = configuration.pathCollectorConcurrency
    )
    
    // The cache is passed on explicitly, so the second overload's default is not evaluated here
    // and one cache, made from this overload's own documentProvider unless the caller gives one,
    // backs the strategy.
    return fullLineRagStrategy(
        pathCollector = pathCollector,
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        textEncoder = textEncoder,
        configuration = configuration,
        cache = cache,
    )
}

/**
 * Accepts a ready-made path collector and a document provider of any document type, so callers can
 * reuse this extraction, scoring and picking setup with their own path sources. The picker gets
 * chunksFilterThreshold as its threshold, maxChunksToRetrieve as its pre-sort limit and
 * maxChunksNumber as its post-sort limit, and the scorer gets chunkSize from the same
 * configuration.
 */
public fun <Path> fullLineRagStrategy(
    pathCollector: PathCollector<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    textEncoder: TextEncoder,
    configuration: FullLineRagStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider),
): ContextCollectionStrategy<Path> = ContextCollectionStrategy(
    contextCollector = PathContextCollector(
        pathCollector = pathCollector,
        contextExtractor = FullLineRagContextExtractor(
            configuration = configuration.extractorConfiguration,
            documentProvider = documentProvider
        )
    ),
    scorers = listOf(
        FullLineRagContextScorer(
            documentProvider = documentProvider,
            textEncoder = textEncoder,
            chunkSize = configuration.chunkSize
        )
    ),
    pickers = listOf(
        MetricFilteringSortingPicker(
            metricKey = FullLineRagKey,
            threshold = configuration.chunksFilterThreshold,
            preSortLimit = configuration.maxChunksToRetrieve,
            postSortLimit = configuration.maxChunksNumber,
        )
    ),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    configuration = configuration.commonStrategyConfiguration,
    cache = cache,
)
