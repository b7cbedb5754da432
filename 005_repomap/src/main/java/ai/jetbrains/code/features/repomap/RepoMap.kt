package ai.jetbrains.code.features.repomap

import ai.grazie.code.features.common.StarCoderLoader
import ai.grazie.code.features.common.completion.context.CodeSnippetRangeKey
import ai.grazie.code.features.common.completion.context.strategy.FullLineRagStrategyConfiguration
import ai.grazie.code.features.common.completion.context.strategy.fullLineRagStrategy
import ai.grazie.code.files.model.isFile
import ai.grazie.code.insight.model.DefinitionsProvider
import ai.grazie.code.insight.model.ReferenceProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.ml.common.strings.DiceSimilarity
import ai.grazie.code.ml.common.strings.EditexSimilarity
import ai.grazie.code.ml.common.strings.JaccardSimilarity
import ai.grazie.code.ml.common.strings.tokenize
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import ai.koog.rag.base.files.DocumentProvider
import ai.koog.rag.base.files.FileSystemProvider
import java.io.PrintStream
import java.util.SortedMap
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.sqrt
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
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
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.flow.toSet
import org.jetbrains.annotations.TestOnly
import org.jgrapht.Graph
import org.jgrapht.graph.builder.GraphTypeBuilder
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * A graph-based representation of a codebase where vertices represent file paths and edges represent
 * reference relationships between files.
 *
 * This class builds a dependency graph by analyzing code references and their definitions,
 * enabling various queries like finding most important files, discovering relationships,
 * and getting definitions for symbols.
 *
 * ### PageRank Algorithm
 *
 * The class calculates importance scores using the PageRank algorithm, where files with
 * more incoming references and from more important sources receive higher scores.
 * PageRank scores are used to sort files in order of relevance during file ranking
 * operations.
 *
 * ### Personalized Ranking
 *
 * When personalization tags are provided, the algorithm adjusts scores based on similarity between
 * the tags and file names / reference labels, using Editex, Jaccard and Dice similarity.
 *
 * ### Graph Structure
 *
 * - **Vertices**: File paths processed via the `processFile` method and the files they reference
 * - **Edges**: An edge connects file X to file Y if X contains a reference resolved to a definition in Y.
 *   The edge is labeled with the reference texts and its weight grows with every such reference.
 *
 * ### Concurrency
 *
 * When you call `processFile`, the requested file path is passed to an asynchronous queue and --
 * eventually -- processed to update the `RepoMap` data structure.
 * Wait for this using `waitForRequestedFilesToBeProcessed` (files requested with `processFile`)
 * or `waitForAllFilesToBeProcessed` (requested files and possibly affected files, i.e. files referencing them).
 *
 * Updates to the `RepoMap` structure are guarded by a read-write lock.
 *
 * ### Weight Normalization
 *
 * For personalized rankings, `calculatePageRank` temporarily replaces edge weights with
 * `sqrt(weight) * log(total_files / (1 + files_referencing_target))` before applying PageRank,
 * and restores the original weights afterwards.
 *
 * @param Path The platform-specific path type (e.g., java.nio.file.Path)
 * @param Reference The reference type provided by the [ReferenceProvider]
 */
class RepoMap<Path, Reference>(
    private val referenceProvider: ReferenceProvider<Path, Reference>,
        private val resolveProvider: ResolveProvider<Path, Reference>,
        internal val fs: FileSystemProvider.ReadOnly<Path>,
        private val cs: CoroutineScope,
        private val dispatcher: CoroutineDispatcher = Dispatchers.Default,
        private val concurrency: Int = DEFAULT_CONCURRENCY,
        private val definitionsProvider: DefinitionsProvider<SourcePosition<Path>>? = null,
) {
    companion object {
        const val PAGE_RANK_DEFAULT_DAMPING_FACTOR: Double = 0.80
        val DEFAULT_CONCURRENCY: Int = Runtime.getRuntime().availableProcessors()

        private val logger: Logger = LoggerFactory.getLogger(RepoMap::class.java)
    }

    private val graph: Graph<Path, LabeledEdge> = GraphTypeBuilder
        .directed<Path, LabeledEdge>()
        .allowingMultipleEdges(false)
        .allowingSelfLoops(false)
        .weighted(true)
        .edgeClass(LabeledEdge::class.java)
        .buildGraph()

    /**
     * Files requested via [processFile]; they are preferred over possibly affected files.
     */
    private val explicitlyRequestedFiles = Channel<Path>(Channel.UNLIMITED, BufferOverflow.SUSPEND)
    private val explicitlyFilesAreBeingProcessed = AtomicInteger(0)

    /**
     * Files referencing an explicitly processed file, queued to be processed again.
     */
    private val possiblyAffectedFiles = ConcurrentSkipListSet<Path>(Comparator.comparing(RepoMapPossiblyAffectedFilesClosure(fs)))
    private val possiblyAffectedFilesAreBeingProcessed = AtomicInteger(0)

    private val lock = ReentrantReadWriteLock()
    private data class FileToProcess<Path>(val file: Path, val explicit: Boolean)

    init {
        repeat(concurrency) {
            cs.launch(dispatcher) {
                while (isActive) {
                    // Give other coroutines a chance to run between files
                    yield()

                    // Prefer requested files first
                    val explicitResult = explicitlyRequestedFiles.tryReceive()
                    // A closed and drained channel, as after freeze, ends this worker. Affected
                    // files still queued are then left unprocessed.
                    if (explicitResult.isClosed) return@launch
                    val fileToProcess = if (explicitResult.isFailure) {
                        // Affected files are only taken when no explicit request is ready.
                        // Explicit work always wins when both are available.
                        val affectedPath = possiblyAffectedFiles.pollFirst()
                        if (affectedPath == null) {
                            val explicitPath = try {
                                // Suspends until a request arrives, so idle workers do not spin.
                                // An affected file queued during this wait is only picked up after
                                // the next explicit request.
                                explicitlyRequestedFiles.receive()
                            } catch (e: ClosedReceiveChannelException) {
                                return@launch
                            }
                            // Removing the path from the affected set keeps it from being
                            // processed twice. The affected counter is decremented here because
                            // that queued entry will never be polled.
                            if (possiblyAffectedFiles.remove(explicitPath)) {
                                possiblyAffectedFilesAreBeingProcessed.decrementAndGet()
                            }
                            FileToProcess(explicitPath, true)
                        } else {
                            FileToProcess(affectedPath, false)
                        }
                    } else {
                        val explicitPath = explicitResult.getOrThrow()
                        // Same bookkeeping as the blocking branch: an explicit request supersedes
                        // a pending affected entry, so that entry's count is dropped here.
                        if (possiblyAffectedFiles.remove(explicitPath)) {
                            possiblyAffectedFilesAreBeingProcessed.decrementAndGet()
                        }
                        FileToProcess(explicitPath, true)
                    }

                    try {
                        doProcessFile(fileToProcess).forEach {
                            // The counter only grows when the set actually gained the path. A file
                            // that is already queued is not counted twice, so the counter stays equal
                            // to queued plus in-flight affected files.
                            val added = possiblyAffectedFiles.add(it)
                            if (added) {
                                possiblyAffectedFilesAreBeingProcessed.incrementAndGet()
                            }
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        logger.warn("Failed to process ${fs.toAbsolutePathString(fileToProcess.file)}", e)
                    } finally {
                        // Exactly one decrement per processed file, failed or not, matching the
                        // increment in processFile or on insertion into the affected set. When both
                        // counters reach zero, waitForAllFilesToBeProcessed returns.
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
        // Paths that do not exist are accepted on purpose: processing them removes the vertex and
        // its edges.
        require(fs.isFile(file) || !fs.exists(file)) { "Path ${fs.toAbsolutePathString(file)} is not a file" }

        // The counter is incremented before send. A waiter therefore cannot see zero while the
        // request is still in flight to the channel.
        explicitlyFilesAreBeingProcessed.incrementAndGet()
        explicitlyRequestedFiles.send(file)
    }

    /**
     * Wait for all files requested with [processFile] to be processed. Files that are not explicitly requested,
     * such as files possibly affected by a processed file, are not included.
     *
     * Use with caution: if files are continuously added to the processing queue, this method may never return.
     */
    suspend fun waitForRequestedFilesToBeProcessed(timeout: Duration = Duration.INFINITE) {
        withTimeout(timeout) {
            while (explicitlyFilesAreBeingProcessed.get() > 0) {
                delay(100.milliseconds)
            }
        }
    }

    /**
     * Wait for all files added to the processing queue to be processed, including files that
     * are not explicitly requested, such as files possibly affected by a processed file.
     *
     * Use with caution: if files are continuously added to the processing queue, this method may never return.
     */
    suspend fun waitForAllFilesToBeProcessed(timeout: Duration = Duration.INFINITE) {
        withTimeout(timeout) {
            while (true) {
                if (possiblyAffectedFilesAreBeingProcessed.get() <= 0 && explicitlyFilesAreBeingProcessed.get() <= 0) {
                    return@withTimeout
                }
                delay(100.milliseconds)
            }
        }
    }

    @TestOnly
    suspend fun freeze() {
        waitForAllFilesToBeProcessed()
        explicitlyRequestedFiles.close()
        possiblyAffectedFiles.clear()
    }

    private suspend fun doProcessFile(file: FileToProcess<Path>): Set<Path> {
        val (file, explicit) = file

        // A deleted file is dropped from the graph together with all its edges. Nothing is
        // returned, so files that referenced it are not requeued from here.
        if (!fs.exists(file)) {
            removeVertex(file)
            return emptySet()
        }

        // References are resolved outside the lock, since resolution suspends and may be slow.
        // Only the graph mutation below holds the write lock.
        val connections = resolveReferences(file).toList()
        lock.write {
            addVertex(file)

            // Outgoing edges are rebuilt from scratch, so weights and labels always reflect the
            // current file content rather than accumulating across runs. Incoming edges are left
            // intact.
            getOutgoingEdges(file).forEach(::removeEdge)
            connections.forEach { (identifier, definer) -> addEdge(file, definer.path, identifier) }
        }

        // Files referencing an explicitly requested file may be affected by its changes
        return if (explicit) {
            // Only explicit files propagate to their referrers. Reprocessing an affected file
            // returns nothing, which keeps the cascade from spreading transitively.
            lock.read {
                getIncomingEdges(file).map(::getEdgeSource)
            }.toSet()
        } else {
            setOf()
        }
    }

    private suspend fun resolveReferences(file: Path): Flow<Pair<String, SourcePosition<Path>>> {
        if (!resolveProvider.isApplicable(file)) return emptyFlow()
        return referenceProvider.collectReferences(file)
            .map { file to it }
            .flatMapMerge(concurrency) { (file, reference) ->
                val identifier = referenceProvider.text(file, reference)
                val definitions = resolveProvider.resolve(file, reference)

                definitions.map { identifier to it }
            }
    }

    // region graph wrappers

    /**
     * Helper functions to perform `Graph` actions that acquire locks
     */
    private fun containsVertex(vertex: Path): Boolean = lock.read {
        graph.containsVertex(vertex)
    }
    private fun getVertices(): Set<Path> = lock.read {
        graph.vertexSet().toSet()
    }

    private fun addVertex(vertex: Path): Boolean = lock.write {
        graph.addVertex(vertex)
    }
    private fun removeVertex(vertex: Path): Boolean = lock.write {
        graph.removeVertex(vertex)
    }

    private fun containsEdge(source: Path, target: Path) = lock.read {
        graph.containsEdge(source, target)
    }
    private fun getEdge(source: Path, target: Path): LabeledEdge = lock.read {
        graph.getEdge(source, target)
    }
    private fun getEdges(): Set<LabeledEdge> = lock.read {
        graph.edgeSet().toSet()
    }

    private fun getEdgeWeight(edge: LabeledEdge): Double = lock.read {
        graph.getEdgeWeight(edge)
    }
    private fun setEdgeWeight(edge: LabeledEdge, weight: Double) = lock.write {
        graph.setEdgeWeight(edge, weight)
    }

    private fun getEdgeTarget(edge: LabeledEdge): Path = lock.read {
        graph.getEdgeTarget(edge)
    }
    private fun getEdgeSource(edge: LabeledEdge): Path = lock.read {
        graph.getEdgeSource(edge)
    }

    private fun getOutgoingEdges(vertex: Path): Set<LabeledEdge> = lock.read {
        graph.outgoingEdgesOf(vertex).toSet()
    }
    private fun getIncomingEdges(vertex: Path): Set<LabeledEdge> = lock.read {
        graph.incomingEdgesOf(vertex).toSet()
    }

    private fun addEdge(source: Path, target: Path, label: String): Unit = lock.write {
        // Self references are dropped, matching the graph's allowingSelfLoops(false).
        if (source != target) {
            addVertex(source)
            addVertex(target)
            if (containsEdge(source, target)) {
                // Combine with existing edge by adding an additional weight and label
                val edge = getEdge(source, target)
                edge.addLabel(label)
                val weight = getEdgeWeight(edge)
                // Each extra reference between the same pair adds 1.0. For example, three
                // references from X to Y yield one edge with weight 3.0 and three labels.
                setEdgeWeight(edge, weight + 1.0)
            } else {
                val edge = LabeledEdge(label)
                graph.addEdge(source, target, edge)
                setEdgeWeight(edge, 1.0)
            }
        }
    }

    private fun removeEdge(edge: LabeledEdge): Boolean = lock.write {
        graph.removeEdge(edge)
    }

    // endregion

    // region Page Rank Algorithm helpers

    /**
     * Calculates PageRank scores for all vertices.
     *
     * Without personalization tags, plain scores are returned. Otherwise the personalization vector is built from
     * the similarity of file names and edge labels to the tags (at most the 10 most related vertices are used),
     * and edge weights are temporarily TF-IDF normalized during the calculation.
     */
    private fun calculatePageRank(dampingFactor: Double, personalizationTags: Set<String> = setOf()): Map<Path, Double> {
        // With no tags, the personalization map is empty and edge weights are used unchanged.
        if (personalizationTags.isEmpty()) {
            return lock.read {
                PersonalizedPageRank<Path, LabeledEdge>(graph, mapOf(), dampingFactor).scores
            }
        }

        val personalization = LinkedHashMap<Path, Double>()

        val jaccardRelevanceFunctions = personalizationTags.map { Relevance.jaccard(it) }
        val editexRelevanceFunctions = personalizationTags.map { Relevance.editex(it) }
        val diceRelevanceFunctions = personalizationTags.map { Relevance.dice(it) }

        // Traverse vertices to add base determination to personalization map
        getVertices().forEach { vertex ->
            val fileName = runBlocking { fs.name(vertex) }
            // Average the best Jaccard, Editex and Dice similarities of the file name to the tags
            val jaccard = jaccardRelevanceFunctions.maxOfOrNull { it(fileName) } ?: 0.0
            val editex = editexRelevanceFunctions.maxOfOrNull { it(fileName) } ?: 0.0
            val dice = diceRelevanceFunctions.maxOfOrNull { it(fileName) } ?: 0.0
            // This is the unweighted mean of the three similarities. For example, 0.6, 0.3 and 0.9
            // give 0.6.
            val determination = (jaccard + editex + dice) / 3.0
            personalization[vertex] = determination
        }

        return lock.write {
            // The raw counts are snapshotted so that the finally block can restore them even if
            // PageRank throws. Other callers never observe normalized weights once the write lock
            // is released.
            val originalWeights = getEdges().associateWith { getEdgeWeight(it) }

            try {
                // 1. Calculate total number of files (N)
                val N = getVertices().count().toDouble()
                // 2. Precompute document frequencies: number of unique files referencing each file
                val documentFrequencies: MutableMap<Path, Int> = mutableMapOf()
                getVertices().forEach { vertex ->
                    val incomingFiles = getIncomingEdges(vertex)
                        .map(::getEdgeSource)
                        .toSet()
                    // The document frequency counts distinct referencing files, not references.
                    // Since edges are unique per pair, this equals the in-degree.
                    documentFrequencies[vertex] = incomingFiles.size
                }

                // 3. Perform TF-IDF normalization on edge weights
                getEdges().forEach { edge ->
                    // Term Frequency (TF): sqrt(weight)
                    val tf = sqrt(getEdgeWeight(edge))

                    // Get the target file and its document frequency
                    val targetFile = getEdgeTarget(edge)
                    // Every edge target is a vertex, so df is always present here.
                    val df = documentFrequencies[targetFile] ?: 0

                    // Inverse Document Frequency (IDF): log(N / (1 + df))
                    val idf = ln(N / (1.0 + df))

                    // TF-IDF score
                    val normalizedWeight = tf * idf
                    setEdgeWeight(edge, normalizedWeight)

                    // Calculate edge-specific personalization score
                    val edgeJaccard = edge.labels.maxOfOrNull { label ->
                        jaccardRelevanceFunctions.maxOf { it(label) }
                    } ?: 0.0
                    val edgeEditex = edge.labels.maxOfOrNull { label ->
                        editexRelevanceFunctions.maxOf { it(label) }
                    } ?: 0.0
                    val edgeDice = edge.labels.maxOfOrNull { label ->
                        diceRelevanceFunctions.maxOf { it(label) }
                    } ?: 0.0
                    // A vertex can score higher through labels that point at it than through its
                    // own file name. The maximum of both is kept.
                    val edgePersonalization = (edgeJaccard + edgeEditex + edgeDice) / 3.0

                    // Assign the higher personalization score
                    personalization[targetFile] = maxOf(
                        personalization.getOrDefault(targetFile, 0.0),
                        edgePersonalization,
                    )
                }

                // select max 10 most related nodes
                val personalizationTop10 = personalization.toList()
                    .sortedByDescending { it.second }
                    .take(10)
                    .toMap()

                // The read lock is re-entered under the write lock the thread already holds, which
                // ReentrantReadWriteLock permits.
                lock.read {
                    val personalizedScores =
                        PersonalizedPageRank<Path, LabeledEdge>(
                            graph,
                            normalizeVector(personalizationTop10),
                            dampingFactor,
                        )

                    personalizedScores.scores
                }
            } finally {
                // Restore the original edge weights after the PageRank calculation
                originalWeights.forEach { (edge, weight) ->
                    setEdgeWeight(edge, weight)
                }
            }
        }
    }

    /**
     * Takes a map and returns a new map where each value has been divided by
     * the total sum. If the sum is zero (or very close to it) it throws away the map and returns an empty one.
     *
     * @param vector The map to normalize
     * @return A new map with normalized values, or empty map if sum is zero
     */
    private fun normalizeVector(vector: Map<Path, Double>): Map<Path, Double> {
        if (vector.isEmpty()) {
            return emptyMap()
        }

        val sum = vector.values.sum()

        return when {
            // When all similarities are zero, an empty vector is passed. PageRank is then
            // presumably unpersonalized rather than dividing by zero.
            abs(sum) <= 1e-9 -> {
                emptyMap()
            }
            // A vector that already sums to 1 within 1e-9 is returned as is, avoiding a needless
            // copy.
            abs(sum - 1.0) <= 1e-9 -> {
                vector
            }
            else -> {
                vector.mapValues { (_, value) -> value / sum }
            }
        }
    }

    /**
     * Returns a comparator that compares [Path] keys by their scores in descending
     * order.
     *
     * @param scores Map containing Path -> score mappings
     * @return Comparator that sorts paths by score in descending order
     */
    private fun comparePathsByScore(scores: Map<Path, Double>): Comparator<Path> = Comparator { u, v ->
        val scoreU = scores[u] ?: -1.0
        val scoreV = scores[v] ?: -1.0
        scoreV.compareTo(scoreU)
    }

    /**
     * Returns a comparator that compares [Path] keys by their scores in
     * descending order and then by their absolute path names.
     *
     * @param scores Map containing Path -> score mappings
     * @return Comparator that sorts paths by score, then by absolute path
     */
    private fun comparePathsByScoreAndAbsolutePath(scores: Map<Path, Double>): Comparator<Path> = comparePathsByScore(scores)
        .thenBy { fs.toAbsolutePathString(it) }

    /**
     * Creates a comparator for [LabeledEdge] objects that sorts them by their weight multiplied by
     * the score of the associated node in descending order.
     *
     * !!!Must be called while holding a read or write lock!!!
     *
     * @param scores Map containing Path -> score mappings, or null to compare edges by weight alone
     * @param useTargetNode Whether to use the edge target node (true) or source node (false) for scoring
     * @return Comparator that sorts edges by score in descending order
     */
    private fun compareEdgesByWeightAndNode(scores: Map<Path, Double>?, useTargetNode: Boolean): Comparator<LabeledEdge> {
        // The nested getEdgeWeight and getEdgeTarget calls lock on their own. The outer hold keeps
        // the sort stable against concurrent edits during the comparisons.
        require(lock.readHoldCount + lock.writeHoldCount > 0) { "Must be called within a lock" }

        fun LabeledEdge.node(): Path =
            if (useTargetNode) getEdgeTarget(this) else getEdgeSource(this)

        fun LabeledEdge.nodeScore(): Double =
            if (scores == null) 1.0 else scores[node()] ?: -1.0

        // The label and path tie-breakers make the order deterministic for equal products.
        return compareByDescending<LabeledEdge> { getEdgeWeight(it) * it.nodeScore() }
            .thenBy { it.labels.joinToString() }
            .thenBy { fs.toAbsolutePathString(it.node()) }
    }

    // endregion

    // region Queries

    /**
     * Generates file scores using PageRank algorithm with personalization tags
     * and returns a sorted map of paths to their scores.
     * The PageRank algorithm is calculated using the `calculatePageRank` helper method.
     * Then, the returned [SortedMap] is sorted using `comparePathsByScoreAndAbsolutePath`.
     *
     * @param personalizationTags Tags to personalize the PageRank calculation
     * @param dampingFactor The damping factor for PageRank calculation
     * @return A sorted map of file paths to their PageRank scores
     *
     * @see calculatePageRank
     */
    fun getScores(personalizationTags: Set<String> = setOf(), dampingFactor: Double = PAGE_RANK_DEFAULT_DAMPING_FACTOR): SortedMap<Path, Double> {
        val scores = calculatePageRank(dampingFactor, personalizationTags = personalizationTags)
        // The comparator also drives key lookup in the SortedMap. Paths with equal scores stay
        // distinct only because of the absolute path tie-breaker.
        return scores.toSortedMap(comparePathsByScoreAndAbsolutePath(scores))
    }

    /**
     * Creates a comparator for sorting paths by their computed scores.
     *
     * @param personalizationTags Tags to personalize the PageRank calculation
     * @param dampingFactor The damping factor for PageRank calculation
     * @return Comparator that sorts paths by score in descending order
     */
    fun comparator(personalizationTags: Set<String> = setOf(), dampingFactor: Double = PAGE_RANK_DEFAULT_DAMPING_FACTOR): Comparator<Path> {
        val scores = calculatePageRank(dampingFactor, personalizationTags = personalizationTags)
        // Scores are captured once here. Later graph changes do not affect this comparator.
        return comparePathsByScore(scores)
    }

    /**
     * Retrieves definitions of a given name using the symbol index ([DefinitionsProvider]).
     * Returns pairs of the defined name and the corresponding [SourcePosition],
     * or an empty flow if the symbol index is not available.
     *
     * @param name the name to find definitions for. Must match exactly if `fuzzy` is disabled.
     * @param fuzzy look up definitions of the 10 defined names most similar to `name` instead
     * (default: false)
     */
    suspend fun getDefinitions(name: String, fuzzy: Boolean = false): Flow<Pair<String, SourcePosition<Path>>> {
        val definitionsProvider: DefinitionsProvider<SourcePosition<Path>>? = definitionsProvider
        return when {
            definitionsProvider == null -> {
                logger.info("Symbol index is not available, returning empty flow")
                emptyFlow()
            }
            fuzzy -> {
                val criteria = listOf(
                    Relevance.jaccard(name),
                    Relevance.editex(name),
                    Relevance.dice(name),

                    Relevance.jaccard(name.lowercase()),
                    Relevance.editex(name.lowercase()),
                    Relevance.dice(name.lowercase()),
                )
                // The mean is taken over six criteria: case-sensitive and lowercased variants of
                // each metric.
                val determination: (String) -> Double = { candidate ->
                    criteria.sumOf { it(candidate) } / criteria.size
                }

                definitionsProvider
                    .getAllDefinedNames()
                    .toSet()
                    .sortedByDescending(determination)
                    .take(10) // top 10
                    .asFlow()
                    .flatMapConcat(RepoMapGetDefinitionsClosure3(definitionsProvider))
            }
            else -> {
                definitionsProvider
                    .getDefinitions(name)
                    .map { name to it }
            }
        }
    }

    /**
     * Retrieves the most important files related to the given file based on the PageRank scores:
     * first the files it references, then the files referencing it, each sorted by edge weight and node score,
     * limited by the specified count.
     *
     * @param file The path of the file for which related important files need to be found.
     * @param count The maximum number of related important files to return.
     * @param dampingFactor The PageRank damping factor to use in the PageRank score calculation.
     * @return A list of the most important file paths related to the given file.
     */
    fun getImportantFilesFor(file: Path, count: Int = 10, dampingFactor: Double = PAGE_RANK_DEFAULT_DAMPING_FACTOR): List<Path> {
        return lock.read {
            // An unknown file yields an empty list rather than an error.
            if (!containsVertex(file)) return listOf()

            // This runs under the read lock and relies on calculatePageRank's unpersonalized
            // branch, which only takes a read lock. The personalized branch would need the write
            // lock, which cannot be acquired while a read lock is held.
            val pr = calculatePageRank(dampingFactor)
            val importantFromTarget = getOutgoingEdges(file)
                .sortedWith(compareEdgesByWeightAndNode(pr, useTargetNode = true))
                .map(::getEdgeTarget)
            val importantFromSource = getIncomingEdges(file)
                .sortedWith(compareEdgesByWeightAndNode(pr, useTargetNode = false))
                .map(::getEdgeSource)
            (importantFromTarget + importantFromSource).take(count)
        }
    }

    /**
     * Retrieves the most important files within a specified directory, ranked by their PageRank scores.
     * @param directory The directory to search within.
     * @param count The maximum number of important files to return.
     * @param recursively Whether to include files from subdirectories.
     * @param dampingFactor The damping factor for the PageRank algorithm.
     * @return A list of the most important file paths, up to the requested count.
     */
    suspend fun getMostImportantFiles(directory: Path, count: Int, recursively: Boolean = true, dampingFactor: Double = PAGE_RANK_DEFAULT_DAMPING_FACTOR): List<Path> {
        val scores = calculatePageRank(dampingFactor)
        return getVertices()
            .filter { if (recursively) it.isRecursiveChild(directory) else fs.parent(it) == directory }
            .sortedWith(comparePathsByScoreAndAbsolutePath(scores))
            .take(count)
    }

    /**
     * Draws a very basic version of the directed graph that a [RepoMap] instance represents.
     *
     * Nodes are printed in order of their PageRank scores, each followed by its outgoing edges
     * sorted with `compareEdgesByWeightAndNode`.
     *
     * @param root If set, only nodes below this path are shown, and paths are rendered relative to it.
     * @param skipEdges Whether to skip drawing links between nodes.
     * @param limit Controls the number of nodes to display, starting with the highest PageRank scores. Passing `null` shows everything.
     * @param dumpTo The output stream to print to.
     * @param personalizationTags Tags to personalize the PageRank calculation.
     */
    suspend fun dumpGraph(
        root: Path? = null,
        skipEdges: Boolean = false,
        limit: Int? = null,
        dumpTo: PrintStream,
        personalizationTags: Set<String> = setOf(),
    ) {
        suspend fun Path.render(): String =
            if (root == null) {
                fs.toAbsolutePathString(this)
            } else {
                fs.relativize(root, this)
            }

        dumpTo.println("=== Graph Visualization ===")

        getScores(personalizationTags)
            .entries
            .take(limit ?: Int.MAX_VALUE)
            .forEach { (v, score) ->
                if (root != null && !v.isRecursiveChild(root)) return@forEach
                dumpTo.println("Node: ${v.render()} (PageRank: ${"%.4f".format(score)})")

                if (skipEdges) return@forEach

                lock.read {
                    // The vertex may have been removed since the scores were taken, because
                    // scoring and printing are not done under one lock.
                    if (containsVertex(v)) {
                        getOutgoingEdges(v)
                            .sortedWith(compareEdgesByWeightAndNode(null, useTargetNode = true))
                            .forEach { e ->
                                val target = getEdgeTarget(e)
                                val weight = getEdgeWeight(e)
                                val edgeLabel = e.labels.joinToString()
                                dumpTo.println("   -> ${target.render()} [weight=$weight, labels=[$edgeLabel]]")
                            }
                    } else {
                        dumpTo.println("   -> <no edges> (removed from graph)")
                    }
                }
                dumpTo.println()
            }

        dumpTo.println("================================")
    }

    /**
     * Collects code snippets similar to the given place and returns the end positions of their ranges.
     */
    suspend fun findSimilarPlaces(origin: Path, offset: Int, documentProvider: DocumentProvider<Path, *>): List<SourcePosition<Path>> {
        val pathCollector = RepoMapFindSimilarPlacesPathCollectorClosure(this)
        val workspaceProvider = RepoMapFindSimilarPlacesWorkspaceProviderClosure()

        val encoder = StarCoderTextEncoder.load(StarCoderLoader)

        val strategy =
            fullLineRagStrategy(
                pathCollector,
                workspaceProvider,
                documentProvider,
                encoder,
                FullLineRagStrategyConfiguration(),
            )

        return strategy
            .collectContext(origin, offset, Int.MAX_VALUE, Duration.INFINITE)
            .mapNotNull { codeSnippetWithPath ->
                codeSnippetWithPath
                    .get(CodeSnippetRangeKey)
                    .let { range ->
                        if (range == null) {
                            logger.warn("No text range provided for path ${codeSnippetWithPath.path}")
                            // Snippets without a range are skipped instead of failing the whole
                            // collection.
                            return@let null
                        }
                        SourcePosition(codeSnippetWithPath.path, range.endExclusive)
                    }
            }
    }

    /**
     * For a given path, find all other paths *P* referencing any of the files *origin* references, and
     * score each *P* by the number of those files it references too.
     */
    internal fun getPathsWithCommonOutgoingEdges(origin: Path): Map<Path, Int> {
        return lock.read {
            if (!containsVertex(origin)) return mapOf()

            val outgoingEdges = getOutgoingEdges(origin).mapTo(mutableSetOf(), ::getEdgeTarget)
            outgoingEdges
                .asSequence()
                .flatMap { node ->
                    getIncomingEdges(node)
                        .asSequence()
                        .map { getEdgeSource(it) }
                }
                .filter { it != origin }
                .toSet()
                .associateWith {
                    getOutgoingEdges(it)
                        .asSequence()
                        .map { getEdgeTarget(it) }
                        .count(outgoingEdges::contains)
                }
        }
    }

    // endregion

    // region Utilities

    internal suspend fun Path.isRecursiveChild(parent: Path): Boolean {
        var current: Path? = this
        while (current != null) {
            // The path itself is not a child of itself: the check starts from its parent. For
            // example, with parent /a, the path /a/b/c matches on the second step.
            if (fs.parent(current) == parent) {
                return true
            }

            current = fs.parent(current)
        }

        return false
    }

    // endregion

    /**
     * Helpers for calculating Jaccard, Editex and Dice similarity of two tokenized labels.
     */
    object Relevance {
        fun editex(target: String): (String) -> Double {
            val tokenizedTarget = target.tokenize().joinToString(" ")

            return { label ->
                val tokenizedLabel = label.tokenize().joinToString(" ")
                EditexSimilarity.calculate(tokenizedLabel, tokenizedTarget)
            }
        }

        fun jaccard(target: String): (String) -> Double {
            val tokenizedTarget = target.tokenize().joinToString(" ")

            return { label ->
                val tokenizedLabel = label.tokenize().joinToString(" ")
                JaccardSimilarity.calculate(tokenizedLabel, tokenizedTarget)
            }
        }

        fun dice(target: String): (String) -> Double {
            val tokenizedTarget = target.tokenize().joinToString(" ")

            return { label ->
                val tokenizedLabel = label.tokenize().joinToString(" ")
                DiceSimilarity.calculate(tokenizedLabel, tokenizedTarget)
            }
        }
    }
}
