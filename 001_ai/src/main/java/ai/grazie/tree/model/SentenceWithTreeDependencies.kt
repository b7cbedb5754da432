/*
 * Holds a sentence's text with its dependency-tree nodes and serializes both. The companion turns
 * a list of these into one batch string per sentence, rendering each node through
 * SentenceWithTreeDependenciesCompanionToConlluBatchClosure1x1 and joining nodes with newlines.
 */
package ai.grazie.tree.model

import ai.grazie.text.TextRange
import kotlinx.serialization.Serializable

@Serializable
data class SentenceWithTreeDependencies(
    val text: String,
    val tree: Array<Node>
) {
    // Arrays need content-based equality and hashing
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SentenceWithTreeDependencies

        if (text != other.text) return false
        // Compares nodes pairwise with their data-class equality, so separate arrays holding equal
        // nodes still match.
        if (!tree.contentEquals(other.tree)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        // Must agree with equals: any field compared there belongs here too.
        result = 31 * result + tree.contentHashCode()
        return result
    }

    @Serializable
    data class Node(
        val range: TextRange,
        val id: String,
        val headId: String,
        val dependency: String
    )

    @Serializable
    data class ConlluBatch(
        val trees: List<String>
    )

    companion object {
        fun empty(sentence: String) = SentenceWithTreeDependencies(
            text = sentence,
            tree = arrayOf()
        )

        /**
         * Keeps input order, one entry per sentence; a sentence from empty yields an empty string.
         */
        fun toConlluBatch(deps: List<SentenceWithTreeDependencies>) = ConlluBatch(deps.map { treeDeps ->
            treeDeps.tree.joinToString("\n", transform = SentenceWithTreeDependenciesCompanionToConlluBatchClosure1x1(treeDeps))
        })
    }
}
