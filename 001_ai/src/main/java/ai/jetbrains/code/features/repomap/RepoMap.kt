/*
 * Keeps a directed, weighted graph of files in which an edge from A to B records identifiers in A
 * that resolved to definitions in B. Background workers started in init take paths from an
 * explicit request channel and from a queue of possibly affected files, rebuild each file's
 * outgoing edges, and for explicit requests queue the files that point at it. Two counters track
 * unfinished work so callers can wait for it. Ranking queries run PageRank over the graph,
 * optionally personalized by tags that reweight edges only while the write lock is held. Every
 * graph access goes through one ReentrantReadWriteLock.
 */
package ai.jetbrains.code.features.repomap

import ai.grazie.code.features.common.completion.context.CodeSnippetRangeKey
import ai.grazie.code.features.common.completion.context.strategy.FullLineRagStrategyConfiguration
import ai.grazie.code.features.common.completion.context.strategy.fullLineRagStrategy
import ai.grazie.code.features.resolve.SymbolIndex
import ai.grazie.code.files.jvm.StarCoderLoader
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.isFile
import ai.grazie.code.insight.model.ReferenceProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.ml.common.strings.tokenize
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import java.io.PrintStream
import java.util.SortedMap
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import kotlin.concurrent.write
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.sqrt
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.toList
import org.jetbrains.annotations.TestOnly
import org.jgrapht.Graph
import org.jgrapht.graph.builder.GraphTypeBuilder
import org.slf4j.LoggerFactory

/**
 * The workers are launched in cs on dispatcher as soon as an instance is built, and they keep
 * running until cs is cancelled or freeze closes the request channel; symbolIndex is only
 * consulted by getDefinitions.
 */
class RepoMap<Path : Any, Reference : Any>(
    internal val referenceProvider: ReferenceProvider<Path, Reference>,
    internal val resolveProvider: ResolveProvider<Path, Reference>,
    internal val select: FileSystemProvider.Select<Path>,
    private val cs: CoroutineScope,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val concurrency: Int = DEFAULT_CONCURRENCY,
    private val symbolIndex: SymbolIndex<Path>? = null
) {

    companion object {
        /**
         * Default damping passed to PersonalizedPageRank by every public ranking query that does
         * not supply its own.
         */
        const val PAGE_RANK_DEFAULT_DAMPING_FACTOR = 0.8
        /**
         * Sets both the number of worker coroutines launched in init and the merge width used when
         * resolving references.
         */
        val DEFAULT_CONCURRENCY = Runtime.getRuntime().availableProcessors()

        private val logger = LoggerFactory.getLogger(RepoMap::class.java)
    }

    /**
     * explicit decides which counter the worker decrements afterwards and whether files pointing
     * at this one are returned for re-queueing.
     */
    private data class FileToProcess<Path : Any>(val file: Path, val explicit: Boolean)

    /**
     * Multiple edges are disallowed, so repeated references between the same two files fold into
     * one edge whose weight is raised; addEdge also skips self-references to match the
     * no-self-loop setting.
     */
    private val graph: Graph<Path, LabeledEdge> =
        GraphTypeBuilder
            .directed<Path, LabeledEdge>()
            .allowingMultipleEdges(false)
            .allowingSelfLoops(false)
            .weighted(true)
            .edgeClass(LabeledEdge::class.java)
            .buildGraph()

    /**
     * With unlimited capacity, send never suspends for lack of space; closing the channel (freeze)
     * is what makes workers leave their loop.
     */
    private val explicitlyRequestedFiles: Channel<Path> = Channel(Channel.UNLIMITED, BufferOverflow.SUSPEND)
    /**
     * Counts explicit requests that were sent but are not yet finished; it is raised before the
     * send, so a waiter never sees zero while a request sits in the channel.
     */
    private val explicitlyFilesAreBeingProcessed = AtomicInteger(0)
    /**
     * Ordered by absolute path, so two distinct paths with equal file names are queued separately
     * and a path already queued is not queued again.
     */
    private val possiblyAffectedFiles: ConcurrentSkipListSet<Path> =
        RepoMapPossiblyAffectedFilesClosure(select).let { absolutePath ->
            ConcurrentSkipListSet<Path>(compareBy { absolutePath(it) })
        }
    /**
     * Counts paths added to possiblyAffectedFiles that have not finished processing; it is raised
     * only when add reports a new entry and lowered when an entry is consumed or dropped.
     */
    private val possiblyAffectedFilesAreBeingProcessed = AtomicInteger(0)
    /**
     * Reentrant, so a thread holding the write lock can take read locks in the helper methods
     * below without deadlocking.
     */
    private val lock = ReentrantReadWriteLock()

    init {
        // Each worker prefers explicit requests, then possibly affected files, and only suspends
        // when both are empty.
        repeat(concurrency) {
            cs.launch(dispatcher) {
                while (this.isActive) {
                    // The loop can run many times without suspending, so this yield lets other
                    // coroutines on the dispatcher run and lets cancellation be seen.
                    yield()
                    val explicitResult = explicitlyRequestedFiles.tryReceive()
                    // A closed channel means freeze was called, so the worker stops.
                    if (explicitResult.isClosed) break
                    val fileToProcess =
                        if (explicitResult.isFailure) {
                            val affectedPath = possiblyAffectedFiles.pollFirst()
                            // Nothing is queued at all, so the worker suspends until the next
                            // explicit request, or exits if the channel is closed while waiting.
                            if (affectedPath == null) {
                                val explicitPath =
                                    try {
                                        explicitlyRequestedFiles.receive()
                                    } catch (e: ClosedReceiveChannelException) {
                                        break
                                    }
                                // If the requested path was also waiting as an affected file, it
                                // is removed there and its counter lowered, so the same file is
                                // not processed twice.
                                if (possiblyAffectedFiles.remove(explicitPath)) {
                                    possiblyAffectedFilesAreBeingProcessed.decrementAndGet()
                                }
                                FileToProcess(explicitPath, true)
                            } else {
                                FileToProcess(affectedPath, false)
                            }
                        } else {
                            val explicitPath = explicitResult.getOrThrow()
                            // Same deduplication as above: the explicit request takes over a
                            // queued affected entry for this path.
                            if (possiblyAffectedFiles.remove(explicitPath)) {
                                possiblyAffectedFilesAreBeingProcessed.decrementAndGet()
                            }
                            FileToProcess(explicitPath, true)
                        }

                    try {
                        // Only explicit requests return a non-empty set, so an affected file is
                        // reprocessed but never queues further files, which limits the fan-out to
                        // one level. Example: processing A explicitly when B and C reference it
                        // adds B and C and raises the counter by 2.
                        val connections = doProcessFile(fileToProcess)
                        connections.forEach {
                            // add returns false for a path already queued, so the counter is
                            // raised once per queued entry.
                            if (possiblyAffectedFiles.add(it)) {
                                possiblyAffectedFilesAreBeingProcessed.incrementAndGet()
                            }
                        }
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so cancelling cs stops the worker instead of
                        // being logged as a failure.
                        throw e
                    } catch (e: Exception) {
                        logger.warn("Failed to process ${select.toAbsolutePathString(fileToProcess.file)}", e)
                    } finally {
                        // This balances the increment made in processFile, or the one made when the
                        // path joined possiblyAffectedFiles. A file whose processing failed still
                        // counts as processed.
                        if (fileToProcess.explicit) {
                            explicitlyFilesAreBeingProcessed.decrementAndGet()
                        } else {
                            possiblyAffectedFilesAreBeingProcessed.decrementAndGet()
                        }
                    }
                }
            }
        }
    }

    suspend fun processFile(file: Path) {
        // Paths that do not exist are accepted so deletions can be reported; the worker then
        // removes the vertex.
        require(select.isFile(file) || !select.exists(file)) {
            "Path ${select.toAbsolutePathString(file)} is not a file"
        }
        // The counter goes up before the send so waitForRequestedFilesToBeProcessed cannot return
        // between the send and the increment.
        explicitlyFilesAreBeingProcessed.incrementAndGet()
        explicitlyRequestedFiles.send(file)
    }

    suspend fun waitForRequestedFilesToBeProcessed(timeout: Duration = Duration.INFINITE) {
        // Polls every 100 ms; withTimeout throws a TimeoutCancellationException if the counter is
        // still above zero when the timeout elapses.
        withTimeout(timeout) {
            while (explicitlyFilesAreBeingProcessed.get() > 0) {
                delay(100.toDuration(DurationUnit.MILLISECONDS))
            }
        }
    }

    suspend fun waitForAllFilesToBeProcessed(timeout: Duration = Duration.INFINITE) {
        withTimeout(timeout) {
            // Both counters must reach zero, which includes the affected files queued by explicit
            // requests.
            while (possiblyAffectedFilesAreBeingProcessed.get() > 0 || explicitlyFilesAreBeingProcessed.get() > 0) {
                delay(100.toDuration(DurationUnit.MILLISECONDS))
            }
        }
    }

    @TestOnly
    suspend fun freeze() {
        // After this wait both counters are zero; closing the channel then makes every worker
        // exit, and a later send on the closed channel throws.
        waitForAllFilesToBeProcessed()
        explicitlyRequestedFiles.close()
        possiblyAffectedFiles.clear()
    }

    private suspend fun doProcessFile(
        file: FileToProcess<Path>
    ): Set<Path> {
        val (file, explicit) = file
        // A missing file loses its vertex together with every edge touching it, and returns
        // nothing so no other file is queued.
        if (!select.exists(file)) {
            // File was deleted or doesn't exist
            removeVertex(file)
            return emptySet()
        }
        // Resolve references before acquiring the lock
        val connections = resolveReferences(file).toList()

        // Removing old outgoing edges and adding the new ones under one write lock means readers
        // never see a half-rebuilt file; incoming edges from other files are kept.
        lock.write {
            // Add vertex if it's not in the graph and remove all out-bound edges to rebuild them
            addVertex(file)
            // getOutgoingEdges returns a copy, so removing edges while iterating does not touch
            // the set being walked.
            getOutgoingEdges(file).forEach(::removeEdge)

            // Rebuild edges from resolved references
            connections.forEach { (identifier, definer) ->
                addEdge(file, definer.path, identifier)
            }
        }

        return if (explicit) {
            lock.readLock().withLock {
                // The sources of incoming edges are the files whose references resolved into this
                // one; the worker queues them as possibly affected.
                getIncomingEdges(file).map { getEdgeSource(it) }.toSet()
            }
        } else {
            emptySet()
        }
    }

    private suspend fun resolveReferences(file: Path): Flow<Pair<String, SourcePosition<Path>>> {
        // A file the resolver does not handle still becomes a vertex in doProcessFile, just with
        // no outgoing edges.
        if (!resolveProvider.isApplicable(file)) return emptyFlow()

        // flatMapMerge collects up to concurrency inner flows at once, so results arrive in no
        // fixed order.
        return RepoMapResolveReferencesInlinedMapClosure(referenceProvider.collectReferences(file), file)
            .flatMapMerge(concurrency, RepoMapResolveReferencesClosure3(this))
    }

    private fun containsVertex(vertex: Path): Boolean = lock.readLock().withLock {
        graph.containsVertex(vertex)
    }

    private fun getVertices(): Set<Path> = lock.readLock().withLock {
        // Like the other getters below, this copies under the read lock so callers can iterate
        // while workers keep changing the graph.
        graph.vertexSet().toSet()
    }

    private fun addVertex(vertex: Path): Boolean = lock.write {
        graph.addVertex(vertex)
    }

    private fun removeVertex(vertex: Path): Boolean = lock.write {
        graph.removeVertex(vertex)
    }

    private fun containsEdge(source: Path, target: Path): Boolean = lock.readLock().withLock {
        graph.containsEdge(source, target)
    }

    private fun getEdge(source: Path, target: Path): LabeledEdge = lock.readLock().withLock {
        // getEdge is only called from addEdge after containsEdge returned true under the same
        // write lock, so the edge exists.
        graph.getEdge(source, target)
    }

    private fun getEdges(): Set<LabeledEdge> = lock.readLock().withLock {
        graph.edgeSet().toSet()
    }

    private fun getEdgeWeight(edge: LabeledEdge): Double = lock.readLock().withLock {
        graph.getEdgeWeight(edge)
    }

    private fun getEdgeTarget(edge: LabeledEdge): Path = lock.readLock().withLock {
        graph.getEdgeTarget(edge)
    }

    internal fun getEdgeSource(edge: LabeledEdge): Path = lock.readLock().withLock {
        graph.getEdgeSource(edge)
    }

    private fun getOutgoingEdges(vertex: Path): Set<LabeledEdge> = lock.readLock().withLock {
        graph.outgoingEdgesOf(vertex).toSet()
    }

    private fun getIncomingEdges(vertex: Path): Set<LabeledEdge> = lock.readLock().withLock {
        graph.incomingEdgesOf(vertex).toSet()
    }

    private fun addEdge(source: Path, target: Path, label: String): Unit = lock.write {
        // Self-references are dropped here because the graph rejects self-loops.
        if (source == target) return // Avoid self-loops

        addVertex(source)
        addVertex(target)

        // Example: A uses foo and then bar from B; the first call creates an edge with label foo
        // and weight 1, the second adds label bar and raises the weight to 2.
        if (containsEdge(source, target)) {
            val existingEdge = getEdge(source, target)
            existingEdge.addLabel(label)
            val currentWeight = getEdgeWeight(existingEdge)
            setEdgeWeight(existingEdge, currentWeight + 1.0)
        } else {
            val edge = LabeledEdge(label)
            graph.addEdge(source, target, edge)
            setEdgeWeight(edge, 1.0)
        }
    }

    private fun removeEdge(edge: LabeledEdge): Boolean = lock.write {
        graph.removeEdge(edge)
    }

    private fun setEdgeWeight(edge: LabeledEdge, weight: Double) {
        lock.write {
            graph.setEdgeWeight(edge, weight)
        }
    }

    private fun calculatePageRank(
        dampingFactor: Double,
        personalizationTags: Set<String> = emptySet()
    ): Map<Path, Double> {
        // Without tags, PageRank runs on the stored reference-count weights under a read lock,
        // with no personalization.
        if (personalizationTags.isEmpty()) {
            return lock.readLock().withLock {
                PersonalizedPageRank(graph, emptyMap(), dampingFactor).scores
            }
        }

        val personalizationMap = mutableMapOf<Path, Double>()

        // Build personalization map from tags
        val jaccardRelevanceFunctions = personalizationTags.map(Relevance::jaccard)
        val editexRelevanceFunctions = personalizationTags.map(Relevance::editex)
        val diceRelevanceFunctions = personalizationTags.map(Relevance::dice)
        // Each vertex starts with a relevance equal to the average of the three measures, each
        // measure taking its best match over all tags; name is a suspend call, so runBlocking
        // blocks this thread while it runs.
        getVertices().forEach { vertex ->
            val fileName = runBlocking { select.name(vertex) }
            val jaccardRelevance = jaccardRelevanceFunctions.maxOfOrNull { it(fileName) } ?: 0.0
            val editexRelevance = editexRelevanceFunctions.maxOfOrNull { it(fileName) } ?: 0.0
            val diceRelevance = diceRelevanceFunctions.maxOfOrNull { it(fileName) } ?: 0.0
            val relevance = (jaccardRelevance + editexRelevance + diceRelevance) / 3.0
            personalizationMap[vertex] = relevance
        }

        // The write lock is held for the whole reweighting and ranking, so no reader ever sees the
        // temporary weights.
        return lock.write {
            // Temporarily adjust weights
            val originalWeights = getEdges().associateWith { getEdgeWeight(it) }
            try {
                val n = getVertices().size.toDouble()

                val dfMap = mutableMapOf<Path, Int>()

                // Calculate document frequency for each vertex
                getVertices().forEach { vertex ->
                    dfMap[vertex] = getIncomingEdges(vertex).map { getEdgeSource(it) }.toSet().size
                }

                // Adjust edge weights
                getEdges().forEach { edge ->
                    val baseWeight = sqrt(getEdgeWeight(edge))
                    val target = getEdgeTarget(edge)
                    val df = dfMap[target] ?: 0
                    // Example: with n = 10, weight 4 and df = 4, the new weight is sqrt(4) * ln(10
                    // / 5) ≈ 1.386. Since self-loops are absent, df is at most n - 1, so idf is
                    // never negative and is zero for a file that every other file references.
                    val idf = ln(n / (1.0 + df))
                    val tfIdfWeight = baseWeight * idf
                    setEdgeWeight(edge, tfIdfWeight)

                    val jaccardRelevance =
                        edge.labels.maxOfOrNull { label ->
                            jaccardRelevanceFunctions.maxOf { it(label) }
                        } ?: 0.0
                    val editexRelevance =
                        edge.labels.maxOfOrNull { label ->
                            editexRelevanceFunctions.maxOf { it(label) }
                        } ?: 0.0
                    val diceRelevance =
                        edge.labels.maxOfOrNull { label ->
                            diceRelevanceFunctions.maxOf { it(label) }
                        } ?: 0.0
                    val relevance = (jaccardRelevance + editexRelevance + diceRelevance) / 3.0
                    // A target's relevance is raised to the best match among the identifiers on
                    // edges into it, never lowered.
                    personalizationMap[target] = max(personalizationMap.getOrDefault(target, 0.0), relevance)
                }

                // Only ten entries survive after sorting with the closure, so the rest of the
                // vertices get no personalization weight.
                val personalizationTop10 =
                    personalizationMap
                        .toList()
                        .sortedWith(RepoMapCalculatePageRankLambdaInlinedSortedByDescendingClosure7x1())
                        .take(10)
                        .toMap()

                // Calculate PageRank with adjusted weights
                lock.readLock().withLock {
                    // Taking the read lock while holding the write lock is allowed by
                    // ReentrantReadWriteLock.
                    PersonalizedPageRank(graph, normalizeVector(personalizationTop10), dampingFactor).scores
                }
            } finally {
                // Restore original weights
                originalWeights.forEach { (edge, weight) ->
                    setEdgeWeight(edge, weight)
                }
            }
        }
    }

    private fun normalizeVector(personalization: Map<Path, Double>): Map<Path, Double> {
        if (personalization.isEmpty()) {
            return emptyMap()
        }
        val sum = personalization.values.sum()
        // A sum near zero gives an empty map, which means unpersonalized PageRank; a sum already
        // near 1 is returned as is. Example: {a: 0.2, b: 0.6} sums to 0.8 and becomes {a: 0.25, b:
        // 0.75}.
        return if (abs(sum) <= 1e-9) {
            emptyMap()
        } else if (abs(sum - 1.0) <= 1e-9) {
            personalization
        } else {
            personalization.mapValues { (_, value) -> value / sum }
        }
    }

    private fun comparePathsByScore(scores: Map<Path, Double>): Comparator<Path> =
        Comparator { path1, path2 ->
            // Get scores and sort in descending order
            val score1 = scores[path1] ?: -1.0
            val score2 = scores[path2] ?: -1.0
            score2.compareTo(score1) // Descending order
        }

    private fun comparePathsByScoreAndAbsolutePath(scores: Map<Path, Double>): Comparator<Path> =
        RepoMapComparePathsByScoreAndAbsolutePathInlinedThenByClosure(comparePathsByScore(scores), this)

    internal fun nodeOf(edge: LabeledEdge, useTargetNode: Boolean): Path =
        if (useTargetNode) getEdgeTarget(edge) else getEdgeSource(edge)

    private fun nodeScore(edge: LabeledEdge, scores: Map<Path, Double>?, useTargetNode: Boolean): Double =
        scores?.let { it[nodeOf(edge, useTargetNode)] ?: -1.0 } ?: 1.0

    private fun compareEdgesByWeightAndNode(scores: Map<Path, Double>?, useTargetNode: Boolean): Comparator<LabeledEdge> {
        // The sort reads weights and endpoints many times, so the caller must hold the lock to
        // keep them consistent for the whole sort.
        require(lock.readHoldCount + lock.writeHoldCount > 0) {
            "Must be called within a lock"
        }
        val byScore =
            compareBy<LabeledEdge> {
                // Example: weight 3 with node score 0.1 gives 0.3 and sorts before weight 1 with
                // score 0.2; reversed puts larger products first.
                getEdgeWeight(it) * nodeScore(it, scores, useTargetNode)
            }.reversed()
        val thenByEdge = RepoMapCompareEdgesByWeightAndNodeInlinedThenByClosure(byScore)
        val byName = RepoMapCompareEdgesByWeightAndNodeInlinedThenByClosure2(thenByEdge, this, useTargetNode)
        return byName
    }

    fun getScores(
        personalizationTags: Set<String> = emptySet(),
        dampingFactor: Double = PAGE_RANK_DEFAULT_DAMPING_FACTOR
    ): SortedMap<Path, Double> {
        // PageRank is recomputed on every call, and the scores are also what the returned map's
        // comparator orders by.
        val scores = calculatePageRank(dampingFactor, personalizationTags)
        return scores.toSortedMap(comparePathsByScoreAndAbsolutePath(scores))
    }

    fun comparator(
        personalizationTags: Set<String> = emptySet(),
        dampingFactor: Double = PAGE_RANK_DEFAULT_DAMPING_FACTOR
    ): Comparator<Path> {
        // The comparator captures the scores from this call, so later graph changes are not
        // reflected in it.
        val scores = calculatePageRank(dampingFactor, personalizationTags)
        return comparePathsByScore(scores)
    }

    fun getDefinitions(name: String, fuzzy: Boolean = false): Flow<Pair<String, SourcePosition<Path>>> {
        // Without a symbol index there is nothing to search, so every call yields an empty flow.
        if (symbolIndex == null) {
            logger.info("Symbol index is not available, returning empty flow")
            return emptyFlow()
        }
        return if (fuzzy) {
            val lowerName = name.lowercase()
            // Six scorers compare each name against both the given spelling and its lowercase
            // form.
            val relevanceFunctions =
                listOf(
                    Relevance.jaccard(name),
                    Relevance.editex(name),
                    Relevance.dice(name),
                    Relevance.jaccard(lowerName),
                    Relevance.editex(lowerName),
                    Relevance.dice(lowerName)
                )
            val scoreFunction = RepoMapGetDefinitionsScoreFunctionClosure(relevanceFunctions)
            // Only ten names are kept after sorting by the score function; flatMapConcat then
            // emits their definitions one name after another, in that order.
            symbolIndex.allDefinedNames
                .sortedWith(RepoMapGetDefinitionsInlinedSortedByDescendingClosure(scoreFunction))
                .take(10)
                .asFlow()
                .flatMapConcat(RepoMapGetDefinitionsClosure2(symbolIndex))
        } else {
            // The exact lookup is passed on together with the queried name.
            CandidateDefinitionFlow(symbolIndex.getDefinitions(name), name)
        }
    }

    fun getImportantFilesFor(
        file: Path,
        count: Int = 10,
        dampingFactor: Double = PAGE_RANK_DEFAULT_DAMPING_FACTOR
    ): List<Path> {
        // The read lock is held throughout so the edges sorted and mapped below come from one
        // graph state.
        lock.readLock().withLock {
            if (!containsVertex(file)) return emptyList()

            // Called without tags, so calculatePageRank only takes a read lock, which is safe to
            // nest inside this one.
            val pr = calculatePageRank(dampingFactor)
            val outgoingFiles =
                getOutgoingEdges(file)
                    .sortedWith(compareEdgesByWeightAndNode(pr, true))
                    .map { getEdgeTarget(it) }
            val incomingFiles =
                getIncomingEdges(file)
                    .sortedWith(compareEdgesByWeightAndNode(pr, false))
                    .map { getEdgeSource(it) }

            // Outgoing files come first, so incoming ones appear only when there are fewer than
            // count outgoing ones. Example: count 10 with 7 outgoing and 5 incoming gives all 7
            // outgoing files and the first 3 incoming.
            return (outgoingFiles + incomingFiles).take(count)
        }
    }

    suspend fun getMostImportantFiles(
        directory: Path,
        count: Int,
        recursively: Boolean = true,
        dampingFactor: Double = PAGE_RANK_DEFAULT_DAMPING_FACTOR
    ): List<Path> {
        // Get scores and sort files
        val scores = calculatePageRank(dampingFactor)

        // Only graph vertices are candidates, so files that were never processed are not listed.
        return getVertices()
            .filter { vertex ->
                if (recursively) {
                    isRecursiveChild(vertex, directory)
                } else {
                    // The non-recursive case accepts only direct children of the directory.
                    select.parent(vertex) == directory
                }
            }.sortedWith(comparePathsByScoreAndAbsolutePath(scores))
            .take(count)
    }

    suspend fun dumpGraph(
        root: Path? = null,
        skipEdges: Boolean = false,
        limit: Int? = null,
        dumpTo: PrintStream,
        personalizationTags: Set<String> = emptySet()
    ) {
        dumpTo.println("=== Graph Visualization ===")
        // limit is applied before the root filter, so fewer than limit nodes may be printed when
        // root is set.
        getScores(personalizationTags).entries.take(limit ?: Int.MAX_VALUE).forEach { (v, score) ->
            if (root != null && !isRecursiveChild(v, root)) return@forEach
            val nodeName = render(v, root)
            dumpTo.println("Node: $nodeName (PageRank: ${"%.4f".format(score)})")
            if (skipEdges) return@forEach
            lock.readLock().withLock {
                // The scores were computed before this lock was taken, so a worker may have
                // removed the vertex in between.
                if (!containsVertex(v)) {
                    dumpTo.println("   -> <no edges> (removed from graph)")
                    return@withLock
                }
                getOutgoingEdges(v)
                    .sortedWith(compareEdgesByWeightAndNode(null, true))
                    .forEach { edge ->
                        val target = getEdgeTarget(edge)
                        val weight = getEdgeWeight(edge)
                        val labels = edge.labels.joinToString()
                        val targetName = render(target, root)
                        dumpTo.println("   -> $targetName [weight=$weight, labels=[$labels]]")
                    }
            }
            dumpTo.println()
        }
        dumpTo.println("================================")
    }

    suspend fun findSimilarPlaces(
        origin: Path,
        offset: Int,
        documentProvider: DocumentProvider<Path, *>
    ): List<SourcePosition<Path>> {
        val pathCollector = RepoMapFindSimilarPlacesPathCollectorClosure(this)
        val workspaceProvider = RepoMapFindSimilarPlacesWorkspaceProviderClosure<Path>()
        // The encoder is loaded on every call.
        val textEncoder = StarCoderTextEncoder.load(StarCoderLoader)
        val strategy = fullLineRagStrategy(pathCollector, workspaceProvider, documentProvider, textEncoder, FullLineRagStrategyConfiguration())
        // Context collection has no size or time limit here.
        val candidates = strategy.collectContext(origin, offset, Int.MAX_VALUE, Duration.INFINITE)
        return candidates
            .mapNotNull { ctx ->
                val range = ctx[CodeSnippetRangeKey]
                if (range == null) {
                    logger.warn("No text range provided for path ${ctx.path}")
                    null
                } else {
                    // Each context becomes a position at the exclusive end of its snippet range;
                    // contexts without a range are dropped.
                    SourcePosition(ctx.path, range.endExclusive)
                }
            }
    }

    /**
     * Maps other files to how many of origin's targets they also point at. Example: origin points
     * at X and Y, P points at X, Y and Z, and Q points only at Y; then P maps to 2 and Q to 1.
     */
    internal fun getPathsWithCommonOutgoingEdges(origin: Path): Map<Path, Int> {
        return lock.readLock().withLock {
            // An unknown origin has no edges, so the result is empty.
            if (!containsVertex(origin)) return emptyMap()

            getOutgoingEdges(origin)
                .map { getEdgeTarget(it) }
                .toSet()
                .let { targets ->
                    targets
                        .asSequence()
                        .flatMap { target ->
                            getIncomingEdges(target)
                                .asSequence()
                                .map(RepoMapGetPathsWithCommonOutgoingEdgesOtherUsagesOfTargetsClosure1x1x1(this@RepoMap))
                        }
                        .filter(RepoMapGetPathsWithCommonOutgoingEdgesOtherUsagesOfTargetsClosure1x2(origin))
                        .toSet()
                        .associateWith { other ->
                            getOutgoingEdges(other)
                                .count { targets.contains(getEdgeTarget(it)) }
                        }
                }
        }
    }

    private suspend fun isRecursiveChild(child: Path, parent: Path): Boolean {
        // Walks up the parent chain until parent returns null; a path is never its own child.
        var currentPath: Path? = child
        while (currentPath != null) {
            if (select.parent(currentPath) == parent) {
                return true
            }
            currentPath = select.parent(currentPath)
        }
        return false
    }

    internal fun render(path: Path, root: Path?): String =
        if (root == null) {
            select.toAbsolutePathString(path)
        } else {
            // A path that cannot be made relative to root falls back to its absolute form.
            select.relativize(root, path) ?: select.toAbsolutePathString(path)
        }

    object Relevance {
        fun editex(target: String): (String) -> Double {
            // Each factory tokenizes and joins its target once, so the returned function reuses
            // that text on every call.
            val targetTokenized = target.tokenize().joinToString(" ")
            return RepoMapRelevanceEditexClosure(targetTokenized)
        }

        fun jaccard(target: String): (String) -> Double {
            val targetTokenized = target.tokenize().joinToString(" ")
            return RepoMapRelevanceJaccardClosure(targetTokenized)
        }

        fun dice(target: String): (String) -> Double {
            val targetTokenized = target.tokenize().joinToString(" ")
            return RepoMapRelevanceDiceClosure(targetTokenized)
        }
    }
}
