package ai.jetbrains.code.features.repomap

import org.jgrapht.Graph
import org.jgrapht.graph.DefaultWeightedEdge

/** A weighted edge of the repo map, labelled with the names that join its files. */
class LabeledEdge() : DefaultWeightedEdge() {
    /**
     * Adding a label that is already present does nothing. Labels keep the order of their first
     * addition.
     */
    private val labelSet = LinkedHashSet<String>()

    constructor(label: String) : this() {
        labelSet += label
    }

    /**
     * A read-only view that reflects later addLabel calls.
     */
    val labels: Set<String> get() = labelSet

    fun addLabel(label: String) {
        labelSet += label
    }

    override fun toString(): String = "${super.toString()}$labels"
}

/**
 * PageRank over the weighted edges of [graph]: each vertex hands its score on along its outgoing
 * edges in proportion to their weights, and [dampingFactor] of the walk follows edges while the
 * rest (and all of a vertex without outgoing edges) jumps to a vertex drawn from [personalization]
 * (uniform when empty). Negative weights count as zero.
 */
class PersonalizedPageRank<V : Any, E : Any>(
    private val graph: Graph<V, E>,
    private val personalization: Map<V, Double>,
    private val dampingFactor: Double,
    private val maxIterations: Int = 100,
    private val tolerance: Double = 1e-6,
) {
    /**
     * Computed once, on first read. Later changes to the graph are not reflected.
     */
    val scores: Map<V, Double> by lazy { compute() }

    private fun compute(): Map<V, Double> {
        val vertices = graph.vertexSet().toList()
        if (vertices.isEmpty()) return emptyMap()
        // Only graph vertices with a positive weight keep their share, and the shares are
        // normalized. Example: {a: 2, b: 6} gives a 0.25 and b 0.75, and every other vertex 0.
        val jump = personalization.filterKeys { it in graph.vertexSet() }.filterValues { it > 0.0 }.let { p ->
            val total = p.values.sum()
            if (total > 0.0) vertices.associateWith { (p[it] ?: 0.0) / total } else vertices.associateWith { 1.0 / vertices.size }
        }
        // A vertex whose outgoing weights sum to 0 is dangling.
        val outWeight = vertices.associateWith { v -> graph.outgoingEdgesOf(v).sumOf { graph.getEdgeWeight(it).coerceAtLeast(0.0) } }
        var scores = jump
        repeat(maxIterations) {
            // Dangling score is spread by the jump distribution, so the scores keep summing to 1.
            val dangling = vertices.filter { outWeight.getValue(it) == 0.0 }.sumOf { scores.getValue(it) }
            val next = vertices.associateWith { v ->
                val incoming = graph.incomingEdgesOf(v).sumOf { e ->
                    val source = graph.getEdgeSource(e)
                    val total = outWeight.getValue(source)
                    // The guard avoids dividing by 0. Only dangling sources have a total of 0.
                    if (total == 0.0) 0.0 else scores.getValue(source) * graph.getEdgeWeight(e).coerceAtLeast(0.0) / total
                }
                (1 - dampingFactor) * jump.getValue(v) + dampingFactor * (incoming + dangling * jump.getValue(v))
            }
            // The L1 distance between rounds. Below tolerance the loop stops early; otherwise the
            // scores after maxIterations rounds are returned.
            val change = vertices.sumOf { kotlin.math.abs(next.getValue(it) - scores.getValue(it)) }
            scores = next
            if (change < tolerance) return scores
        }
        return scores
    }
}
