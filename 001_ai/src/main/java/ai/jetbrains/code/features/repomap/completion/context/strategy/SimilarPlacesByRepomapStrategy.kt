/*
 * Assembles a context-collection strategy that gathers completion context from similar places in
 * the repository. Candidate paths come from SimilarPlacesByRepomapPathCollector, which is handed
 * getRepoMap as a function rather than a ready repo map. Each hit becomes a snippet cut by
 * SimilarPlaceSnippetByOffsetExtractor, using the configured number of lines before and after the
 * offset. No scorers run, and allContextPicker() is the only picker.
 */
package ai.jetbrains.code.features.repomap.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.jetbrains.code.features.repomap.RepoMap
import ai.jetbrains.code.features.repomap.completion.context.extractor.SimilarPlaceSnippetByOffsetExtractor
import ai.jetbrains.code.features.repomap.completion.context.path.SimilarPlacesByRepomapPathCollector

/**
 * The default cache is a CurrentLineCache over the same documentProvider.
 * commonStrategyConfiguration is passed by position among named arguments, so it has to stay right
 * after documentProvider.
 */
fun <Path : Any, Document, Reference : Any> similarPlacesByRepomapStrategy(
  fileSystemProviderRead: FileSystemProvider.Read<Path>,
  workspaceProvider: WorkspaceProvider<Path>,
  getRepoMap: () -> RepoMap<Path, Reference>,
  documentProvider: DocumentProvider<Path, Document>,
  configuration: SimilarPlacesByRepomapStrategyConfiguration,
  cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider),
) = ContextCollectionStrategy(
  PathContextCollector(
    SimilarPlacesByRepomapPathCollector(
      fileSystemProviderRead = fileSystemProviderRead,
      getRepoMap = getRepoMap,
      documentProvider = documentProvider,
      configuration = configuration.pathCollectorConfiguration,
    ),
    SimilarPlaceSnippetByOffsetExtractor(
      configuration = SimilarPlaceSnippetByOffsetExtractor.Configuration(
        linesBeforeOffset = configuration.linesBeforeOffset,
        linesAfterOffset = configuration.linesAfterOffset,
      ),
      documentProvider = documentProvider,
    ),
  ),
  scorers = emptyList(),
  pickers = listOf(allContextPicker()),
  workspaceProvider = workspaceProvider,
  documentProvider = documentProvider,
  configuration.commonStrategyConfiguration,
  cache = cache,
)
