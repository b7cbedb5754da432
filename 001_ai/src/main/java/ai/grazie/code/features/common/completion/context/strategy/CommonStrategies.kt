/*
 * Builds context collection strategies for completion by wiring four stages into a
 * ContextCollectionStrategy: a path collector that finds candidate files, an extractor that turns
 * each file into contexts, scorers that put metrics under keys, and pickers that choose the
 * contexts to keep. The factories differ only in these stages. Each one passes its workspace
 * provider, document provider, common configuration and cache straight through. By default, the
 * whole-file strategies use CurrentFileCache, while the snippet and declaration strategies use
 * CurrentLineCache built on the document provider. The configuration data classes below hold each
 * strategy's limits, and each factory reads them once when it builds the strategy.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.activity.model.EditorActivityProvider
import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.collector.ResolvedExternalSymbolCollector
import ai.grazie.code.features.common.completion.context.extractor.FixedWindowIOUKey
import ai.grazie.code.features.common.completion.context.extractor.FixedWindowIOUSnippetExtractor
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.extractor.FullLineRagContextExtractor
import ai.grazie.code.features.common.completion.context.extractor.ResolvedSymbolDeclarationContextExtractor
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.path.PathDistancePathCollector
import ai.grazie.code.features.common.completion.context.path.RecentFilesPathCollector
import ai.grazie.code.features.common.completion.context.path.paths
import ai.grazie.code.features.common.completion.context.picker.MetricFilteringSortingPicker
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.scorer.FileTFIDFContextScorer
import ai.grazie.code.features.common.completion.context.scorer.PathDistanceContextScorer
import ai.grazie.code.features.common.completion.context.scorer.PathDistanceKey
import ai.grazie.code.features.common.completion.context.scorer.TFIDFKey
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.model.DeclarationByIdentifierOffsetProvider
import ai.grazie.code.insight.model.ReferenceByRequestProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.WorkspaceProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.take

/** Whole queried-language files of the project, the nearest in the file tree first. */
public fun <Path, Document> pathDistanceStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    configuration: PathDistanceStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentFileCache<Path>()
): ContextCollectionStrategy<Path> = ContextCollectionStrategy(
    contextCollector = PathContextCollector(
        PathDistancePathCollector(queriedLanguages, languageProvider, fs, workspaceProvider, configuration.pathCollectorConfiguration),
        FullFileExtractor(documentProvider),
    ),
    scorers = listOf(PathDistanceContextScorer(fs, fs)),
    pickers = listOf(MetricFilteringSortingPicker(PathDistanceKey, postSortLimit = configuration.maxFiles)),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    configuration = configuration.commonStrategyConfiguration,
    cache = cache,
)

/** The best window of each recently used file by line IoU with the current file. */
public fun <Path, Document> recentFilesSnippetsStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    editorActivityProvider: EditorActivityProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    fs: FileSystemProvider.ReadOnly<Path>,
    configuration: RecentFilesSnippetsStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider)
): ContextCollectionStrategy<Path> = ContextCollectionStrategy(
    contextCollector = PathContextCollector(
        RecentFilesPathCollector(
            queriedLanguages, languageProvider, workspaceProvider, editorActivityProvider, fs,
            configuration.pathCollectorConfiguration, configuration.recentFilesLimit
        ),
        FixedWindowIOUSnippetExtractor(documentProvider, configuration.iouWindowSize),
    ),
    scorers = emptyList(),
    pickers = listOf(
        MetricFilteringSortingPicker(FixedWindowIOUKey, configuration.iouThreshold, postSortLimit = configuration.maxSnippets)
    ),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    configuration = configuration.commonStrategyConfiguration,
    cache = cache,
)

/** Whole files ranked by TF-IDF similarity with the current file, among its [TFIDFStrategyConfiguration.maxIndexSize] nearest files. */
public fun <Path, Document> tfidfStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    configuration: TFIDFStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentFileCache<Path>()
): ContextCollectionStrategy<Path> {
    // Candidate files come from the same collector as pathDistanceStrategy. Only the first
    // maxIndexSize of them, in the order PathDistancePathCollector emits them, get indexed and
    // scored.
    val nearest = PathDistancePathCollector(queriedLanguages, languageProvider, fs, workspaceProvider, configuration.pathCollectorConfiguration)
    // This anonymous collector puts a bound on the set of files that TF-IDF scoring sees. With the
    // default maxIndexSize of 20, at most 20 files become full-file contexts, however many the
    // traversal could reach. All TF-IDF scores are therefore relative to this bounded set.
    val indexed = object : PathCollector<Path> {
        // Flow.take cancels the upstream flow once it has maxIndexSize paths, so the traversal
        // stops early. take requires a positive count, so a maxIndexSize of 0 or less throws
        // IllegalArgumentException each time emitPaths runs.
        override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) =
            emitAll(nearest.paths(origin, offset).take(configuration.maxIndexSize))
    }
    // Unlike pathDistanceStrategy, the files here are ranked by FileTFIDFContextScorer under
    // TFIDFKey. That key uses naturalOrder, so higher values compare better. maxFiles goes to the
    // picker as postSortLimit.
    return ContextCollectionStrategy(
        contextCollector = PathContextCollector(indexed, FullFileExtractor(documentProvider)),
        scorers = listOf(FileTFIDFContextScorer(documentProvider)),
        pickers = listOf(MetricFilteringSortingPicker(TFIDFKey, postSortLimit = configuration.maxFiles)),
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        configuration = configuration.commonStrategyConfiguration,
        cache = cache,
    )
}

/** Declarations in other files that the references of the current file resolve to. */
public fun <Path, Document, Reference> resolvedExternalDeclarationsStrategy(
    fileSystemProviderRead: FileSystemProvider.Read<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    referenceProvider: ReferenceByRequestProvider<Path, Int, Reference>,
    resolveProvider: ResolveProvider<Path, Reference>,
    declarationByOffsetProvider: DeclarationByIdentifierOffsetProvider<Path>,
    configuration: ResolvedExternalDeclarationsStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider)
): ContextCollectionStrategy<Path> = ContextCollectionStrategy(
    contextCollector = PathContextCollector(
        ResolvedExternalSymbolCollector(referenceProvider, resolveProvider, fileSystemProviderRead, configuration.collectorConfiguration),
        ResolvedSymbolDeclarationContextExtractor(declarationByOffsetProvider),
    ),
    scorers = emptyList(),
    pickers = listOf(allContextPicker()),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    configuration = configuration.commonStrategyConfiguration,
    cache = cache,
)

/**
 * maxFiles is passed as postSortLimit to the PathDistanceKey picker, whose reverseOrder makes
 * smaller distances compare greater. The path collector configuration defaults to a fileSizeLimit
 * of 100 * 1024 = 102400 bytes.
 */
data class PathDistanceStrategyConfiguration(
    val maxFiles: Int? = null,
    val pathCollectorConfiguration: PathCollector.Configuration = PathCollector.Configuration(),
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
)

/**
 * recentFilesLimit is applied after the current file is filtered out. So with the default of 20,
 * up to 20 other recent files are considered before the language, exclusion and size checks, and
 * fewer may be emitted. iouWindowSize goes to FixedWindowIOUSnippetExtractor. iouThreshold and
 * maxSnippets go to the FixedWindowIOUKey picker as its threshold and postSortLimit.
 */
data class RecentFilesSnippetsStrategyConfiguration(
    val recentFilesLimit: Int = 20,
    val iouWindowSize: Int = 8,
    val iouThreshold: Double? = null,
    val maxSnippets: Int? = null,
    val pathCollectorConfiguration: PathCollector.Configuration = PathCollector.Configuration(),
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
)

/**
 * maxIndexSize bounds how many nearby files are indexed for TF-IDF, and it must be at least 1
 * because of Flow.take. maxFiles then limits how many of those indexed files the picker keeps.
 */
data class TFIDFStrategyConfiguration(
    val maxIndexSize: Int = 20,
    val maxFiles: Int? = null,
    val pathCollectorConfiguration: PathCollector.Configuration = PathCollector.Configuration(),
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
)

/**
 * The only tunable stage is the symbol collector. This strategy has no scorers, and its picker,
 * allContextPicker, keeps every context the extractor emits.
 */
data class ResolvedExternalDeclarationsStrategyConfiguration(
    val collectorConfiguration: ResolvedExternalSymbolCollector.Configuration = ResolvedExternalSymbolCollector.Configuration(),
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
)

/**
 * Snippets of recent and nearby files (and of the current file when [fromTheSameFile] is set):
 * [chunkSize] lines before the caret are matched with each snippet by token IoU.
 */
data class FullLineRagStrategyConfiguration(
    val fromTheSameFile: Boolean = false,
    val pathCollectorConcurrency: Int = 1,
    val extractorConfiguration: FullLineRagContextExtractor.Configuration = FullLineRagContextExtractor.Configuration(),
    val chunkSize: Int = FullLineRagContextExtractor.Configuration.DEFAULT_CHUNK_SIZE,
    val chunksFilterThreshold: Double? = null,
    val maxChunksToRetrieve: Int? = null,
    val maxChunksNumber: Int? = null,
    val pathCollectorConfiguration: PathCollector.Configuration = PathCollector.Configuration(),
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
)
