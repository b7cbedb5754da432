/*
 * Chooses cache points for each prompt by keeping one prefix tree of earlier message sequences for
 * each tool-id list. Under the mutex, each call prunes stale branches, follows the prompt's
 * messages down the tree, records the new path, and reports how far earlier prompts reached.
 * Messages are HashMap keys, so they match by equals and hashCode.
 */
package ai.jetbrains.code.prompt.executor.grazie.cache

import ai.jetbrains.code.prompt.llmcache.CachePoints
import ai.jetbrains.code.prompt.llmcache.PromptCachingStrategy
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.message.Message
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

public class PrefixCachingStrategy(
    private val timeout: Duration = 6.toDuration(DurationUnit.MINUTES),
) : PromptCachingStrategy.Stateful {
    /**
     * Keyed by list equality, so the same tool ids in another order get a separate tree.
     */
    private val toolsToTree = mutableMapOf<List<String>, PromptPrefixTree>()
    public val mutex: Mutex = Mutex()

    override suspend fun getCachePoints(
        prompt: Prompt,
        toolsIds: List<String>,
    ): CachePoints {
        return mutex.withLock {
            val tree = toolsToTree.getOrPut(toolsIds) { PromptPrefixTree(timeout) }
            // With no hits, this falls back to the count of system messages.
            val messages = tree.putAndGetHits(prompt.messages).ifEmpty {
                listOf(prompt.messages.filterIsInstance<Message.System>().size)
            }
            CachePoints(listOf(toolsIds.size), messages)
        }
    }

    private class PromptPrefixTree(
        val timeout: Duration,
    ) {
        private val root: Node = Node()
        public fun putAndGetHits(messages: List<Message>): List<Int> {
            ensureFreshness()

            if (messages.isEmpty()) return emptyList()

            val result = ArrayList<Int>(2)
            var last = root
            var pref = 0
            var prevHit = 0

            for (c in messages) {
                // Stops at the first message not seen before at this depth; pref is the matched
                // length.
                last = last.children[c] ?: break
                pref++
                if (last.hit) prevHit = pref
            }
            // Marks the end of the match for later prompts; the root never counts, because prevHit
            // is set only inside the loop.
            last.hit = true

            last = root
            for (c in messages) {
                last = last.children.getOrPut(c) {
                    // New nodes start as hits only for system messages.
                    Node().also { it.hit = c is Message.System }
                }
                last.timestamp = Clock.System.now()
            }

            // Example: after [S,U1], the prompt [S,U1,A,U2] matches S (a hit) and U1, giving
            // prevHit=1, pref=2 and the result [1,2].
            if (prevHit > 0) result.add(prevHit)
            if (pref > 0 && pref != prevHit) result.add(pref)

            return result
        }

        // Drops every child not touched within [timeout], together with its subtree.
        private fun ensureFreshness() {
            val toProcess = ArrayDeque<Node>()
            toProcess.add(root)
            while (toProcess.isNotEmpty()) {
                val node = toProcess.removeFirst()
                val toRemove = mutableListOf<Message>()
                // A stale child is dropped without being visited, so its whole subtree goes with
                // it.
                node.children.forEach { (message, child) ->
                    if (child.timestamp < Clock.System.now() - timeout) {
                        toRemove.add(message)
                    } else {
                        toProcess.add(child)
                    }
                }
                toRemove.forEach { node.children.remove(it) }
            }
        }

        public class Node() {
            public var hit: Boolean = false
            public var timestamp: Instant = Clock.System.now()
            public var children: HashMap<Message, Node> = HashMap()
        }
    }
}
