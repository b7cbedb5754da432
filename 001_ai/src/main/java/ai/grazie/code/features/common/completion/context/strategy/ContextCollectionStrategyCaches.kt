package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** A strategy run before each completion, giving the contexts it collects. */
interface LegacyContextCollectionStrategy<Path> {
    val name: String
    val description: String

    /**
     * Implementations emit into the caller's collector directly; offset is the completion position
     * in path.
     */
    suspend fun FlowCollector<CollectedContext<Path>>.emitContexts(path: Path, offset: Int)
}

/** Collects anew for every request. */
class NoCache<Path> : ContextCollectionStrategy.Cache<Path> {
    override suspend fun getOrPut(
        request: ContextCollectionStrategy.CompletionRequest<Path>,
        loader: suspend () -> List<CollectedContext<Path>>
    ): List<CollectedContext<Path>> = loader()
}

/** Keeps the last result and gives it again while requests have the same key. */
abstract class LastResultCache<Path> : ContextCollectionStrategy.Cache<Path> {
    /**
     * The lock spans the key, the lookup, the load and the store, so concurrent requests load one
     * after another and a second request with the same key gets the first one's result instead of
     * loading again.
     */
    private val mutex = Mutex()
    private var lastKey: Any? = null
    private var lastResult: List<CollectedContext<Path>>? = null

    protected abstract suspend fun key(request: ContextCollectionStrategy.CompletionRequest<Path>): Any

    override suspend fun getOrPut(
        request: ContextCollectionStrategy.CompletionRequest<Path>,
        loader: suspend () -> List<CollectedContext<Path>>
    ): List<CollectedContext<Path>> = mutex.withLock {
        val key = key(request)
        // One entry is kept and a new key replaces it. An empty list is reused like any other
        // result; a loader that throws stores nothing and leaves the previous entry in place.
        lastResult?.takeIf { key == lastKey } ?: loader().also { lastKey = key; lastResult = it }
    }
}

/** Collects once per file: requests anywhere in the same file share the result. */
class CurrentFileCache<Path> : LastResultCache<Path>() {
    /**
     * Zeroing the offset makes requests that differ only by offset equal, so the rest of the
     * request decides reuse.
     */
    override suspend fun key(request: ContextCollectionStrategy.CompletionRequest<Path>): Any =
        request.copy(offset = 0)
}

/** Collects once per line: requests on the same line, with the same text before it, share the result. */
class CurrentLineCache<Path>(private val documentProvider: DocumentProvider<Path, *>) : LastResultCache<Path>() {
    override suspend fun key(request: ContextCollectionStrategy.CompletionRequest<Path>): Any {
        // Where the text cannot be read, the whole request is the key, so only a request at the
        // same offset is served from the cache.
        val text = Documents.charsByPath(documentProvider, request.path) ?: return request
        // Clamping keeps an offset past the end of a shorter text from failing here.
        val lineBeginning = Documents.getCurrentLineBeginning(text, request.offset.coerceIn(0, text.length))
        // On a line starting at offset 100, requests at 105 and 112 share a result while the first
        // 100 characters stay the same; any edit above the line gives a new key.
        return request.copy(offset = 0) to text.substring(0, lineBeginning)
    }
}

/** Passes on the contexts whose files the workspace does not exclude. */
class ContextCollectionStrategyDoCollectContextLambdaInlinedFilterClosure3x1x2<Path>(
    private val collector: FlowCollector<CollectedContext<Path>>,
    private val strategy: ContextCollectionStrategy<Path>,
) : FlowCollector<CollectedContext<Path>> {
    override suspend fun emit(value: CollectedContext<Path>) {
        // Excluded paths are dropped; the others pass on in order.
        if (!strategy.workspaceProvider.isExcluded(value.path)) collector.emit(value)
    }
}

/** Configurations of the common strategies. */
data class FileStrategyConfiguration(
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
)

data class DirectoryStrategyConfiguration(
    val pathCollectorConfiguration: PathCollector.Configuration = PathCollector.Configuration(),
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
)

data class IntersectionOverUnionStrategyConfiguration(
    val iouThreshold: Double? = null,
    val preSortLimit: Int? = null,
    val pathCollectorConfiguration: PathCollector.Configuration = PathCollector.Configuration(),
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
)
