/*
 * Builds a strategy that scores candidate files by an intersection-over-union metric on file
 * lines. PathDistancePathCollector supplies the candidate paths, FullFileExtractor turns each into
 * a whole-file context, FileLinesIOUContextScorer attaches the FileLinesIOUKey metric, and
 * MetricFilteringSortingPicker selects by that metric using iouThreshold and preSortLimit from the
 * configuration.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.path.PathDistancePathCollector
import ai.grazie.code.features.common.completion.context.picker.MetricFilteringSortingPicker
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUContextScorer
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUKey
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.model.WorkspaceProvider

/**
 * No postSortLimit is passed to the picker, so whatever default it declares applies. The cache
 * defaults to a new CurrentLineCache built from this documentProvider, made per call unless one is
 * supplied.
 */
public fun <Path, Document> intersectionOverUnionStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    configuration: IntersectionOverUnionStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider)
): ContextCollectionStrategy<Path> = ContextCollectionStrategy(
    contextCollector = PathContextCollector(
        pathCollector = PathDistancePathCollector(
            queriedLanguages = queriedLanguages,
            languageProvider = languageProvider,
            fs = fs,
            workspaceProvider = workspaceProvider,
            configuration = configuration.pathCollectorConfiguration
        ),
        contextExtractor = FullFileExtractor(documentProvider),
    ),
    scorers = listOf(FileLinesIOUContextScorer(documentProvider)),
    pickers = listOf(
        MetricFilteringSortingPicker(
            metricKey = FileLinesIOUKey,
            threshold = configuration.iouThreshold,
            preSortLimit = configuration.preSortLimit
        ),
    ),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    configuration = configuration.commonStrategyConfiguration,
    cache = cache,
)
