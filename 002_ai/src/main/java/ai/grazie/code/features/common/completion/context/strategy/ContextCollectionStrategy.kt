/*
 * Builds the list of contexts for a completion request at a file offset. Each request goes through
 * the cache, whose loader does the collection. The loader checks the current file's size and
 * streams candidates from the collector. Per-item scorers run on each candidate as it arrives,
 * within the soft timeout. Batch scorers then run on the gathered list, and the pickers narrow it
 * to the result.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.collector.ContextCollector
import ai.grazie.code.features.common.completion.context.collector.contexts
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.picker.ContextPicker
import ai.grazie.code.features.common.completion.context.picker.pick
import ai.grazie.code.features.common.completion.context.scorer.ContextScorer
import ai.grazie.code.features.common.completion.context.scorer.PerItemContextScorer
import ai.grazie.code.features.common.completion.context.scorer.score
import ai.grazie.code.features.common.completion.takeUntilTimeout
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.WorkspaceProvider
import kotlin.time.Duration
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList

/**
 * This class describes context collection behaviour.
 * It collects context with [contextCollector], scores it with [scorers] and picks with [pickers]
 *
 * @param contextCollector Collects context from workspace files
 * @param scorers Scores collected contexts
 * @param pickers Picks contexts from the scored ones
 */
public class ContextCollectionStrategy<Path>(
    public val contextCollector: ContextCollector<Path>,
    public val scorers: List<ContextScorer<Path>>,
    public val pickers: List<ContextPicker<Path>>,
    public val workspaceProvider: WorkspaceProvider<Path>,
    public val documentProvider: DocumentProvider<Path, *>,
    public val configuration: Configuration,
    public val cache: Cache<Path>
) {
    /**
     * Picking is the final step of collection, so construction fails with IllegalArgumentException
     * when no picker is given.
     */
    init {
        require(pickers.isNotEmpty()) { "At least one picker should be provided, otherwise no context will be collected" }
    }

    /**
     * Scorers are split by type. Per-item scorers run on the streaming flow, and every other
     * scorer runs once on the finished list, so each scorer lands in exactly one of the two lists.
     */
    private val batchScorers = scorers.filterNot { it is PerItemContextScorer<*> }

    /**
     * At runtime filterIsInstance can only check the raw PerItemContextScorer type, because Path
     * is erased; the Path argument is assumed, not verified.
     */
    @Suppress("UNCHECKED_CAST")
    private val perItemScorers = scorers.filterIsInstance<PerItemContextScorer<Path>>()

    public data class Configuration(
        val currentFileLengthLimit: Int = DEFAULT_CURRENT_FILE_LENGTH_LIMIT
    ) {
        public companion object {
            public const val DEFAULT_CURRENT_FILE_LENGTH_LIMIT: Int = 64 * 1024 // 64K
        }
    }

    public data class CompletionRequest<Path>(
        val path: Path,
        val offset: Int,
        val preScoreLimit: Int,
        val softTimeout: Duration
    )

    public interface Cache<Path> {
        public suspend fun getOrPut(
            request: CompletionRequest<Path>,
            loader: suspend () -> List<CollectedContext<Path>>
        ): List<CollectedContext<Path>>
    }

    public suspend fun collectContext(
        path: Path,
        offset: Int,
        preScoreLimit: Int,
        softTimeout: Duration
    ): List<CollectedContext<Path>> {
        val request = CompletionRequest(path, offset, preScoreLimit, softTimeout)
        // CompletionRequest is a data class, so calls with equal path, offset, limit and timeout
        // produce equal cache keys.
        return cache.getOrPut(request) { doCollectContext(request) }
    }

    private suspend fun doCollectContext(
        request: CompletionRequest<Path>
    ): List<CollectedContext<Path>> {
        val charSequence = Documents.charsByPath(documentProvider, request.path)
        // A document that cannot be read (null) does not stop collection; only an oversized
        // current file does. For example, 70000 chars against the default limit of 65536 returns
        // an empty list without scoring.
        if (charSequence != null && charSequence.length > configuration.currentFileLengthLimit) {
            return listOf()
        }

        val origin = ContextPath(request.path, "CurrentFile")

        // The collector's flow is buffered so producing contexts can run ahead of scoring. A
        // preScoreLimit of 3 passes at most three contexts on, while 0 or a negative value passes
        // none, leaving the later steps an empty list.
        val contextFlow = ContextCollectionStrategyDoCollectContextLambdaInlinedFilterClosure3x1(
            contextCollector
                .contexts(request.path, request.offset)
                .buffer(),
            this
        ).let { if (request.preScoreLimit > 0) it.take(request.preScoreLimit) else emptyFlow() }

        // Every context is scored against the "CurrentFile" origin as it arrives, and the soft
        // timeout is applied to this scored stream.
        val perItemScoreFlow = contextFlow
            .score(perItemScorers, origin, request.offset)
            .takeUntilTimeout(request.softTimeout)

        // Only per-item scoring is bounded by the soft timeout; batch scoring and picking below are not.
        val preScoredContexts = perItemScoreFlow.toList()

        // Batch scorers see the whole pre-scored list at once, and the pickers then choose the
        // returned contexts from their output.
        val scoredContexts = preScoredContexts.score(
            batchScorers,
            origin,
            request.offset
        )
        val resultContexts = scoredContexts.pick(pickers)
        return resultContexts
    }
}
