/*
 * Assembles a ContextCollectionStrategy for similar places found through a repo map. A single
 * PathContextCollector pairs a path collector, which gets the file system, the repo map supplier
 * and the path collector configuration, with a snippet extractor set up from the lines-before and
 * lines-after counts. The picker list holds only allContextPicker(). The same documentProvider is
 * handed to the path collector, the extractor, the strategy and, by default, the cache.
 */
package ai.jetbrains.code.features.repomap.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.files.model.WorkspaceProvider
import ai.jetbrains.code.features.repomap.RepoMap
import ai.jetbrains.code.features.repomap.completion.context.extractor.SimilarPlaceSnippetByOffsetExtractor
import ai.jetbrains.code.features.repomap.completion.context.path.SimilarPlacesByRepomapPathCollector
import ai.koog.rag.base.files.DocumentProvider
import ai.koog.rag.base.files.FileSystemProvider

/**
 * The one configuration object is split three ways: pathCollectorConfiguration goes to the path
 * collector, the two line counts go to the extractor, and commonStrategyConfiguration goes to the
 * strategy. The repo map arrives as a supplier rather than a built value.
 */
fun <Path, Document, Reference> similarPlacesByRepomapStrategy(
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    getRepoMap: () -> RepoMap<Path, Reference>,
    documentProvider: DocumentProvider<Path, Document>,
    configuration: SimilarPlacesByRepomapStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider),
): ContextCollectionStrategy<Path> = ContextCollectionStrategy(
    PathContextCollector(
        SimilarPlacesByRepomapPathCollector(
            fs = fs,
            getRepoMap = getRepoMap,
            documentProvider = documentProvider,
            configuration = configuration.pathCollectorConfiguration,
        ),
        SimilarPlaceSnippetByOffsetExtractor(
            SimilarPlaceSnippetByOffsetExtractor.Configuration(
                configuration.linesBeforeOffset,
                configuration.linesAfterOffset
            ),
            documentProvider
        ),
    ),
    listOf(),
    listOf(allContextPicker()),
    workspaceProvider,
    documentProvider,
    configuration = configuration.commonStrategyConfiguration,
    cache = cache
)
