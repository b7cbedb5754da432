package ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1.llmcache

/**
 * Indexes on which a cache point will be marked.
 *
 * @property tools marked points in a tools list
 * @property messages marked points in a messages list
 */
public data class CachePoints(
    val tools: List<Int> = emptyList(),
    val messages: List<Int> = emptyList(),
)
