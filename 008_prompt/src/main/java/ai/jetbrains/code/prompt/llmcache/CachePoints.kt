package ai.jetbrains.code.prompt.llmcache

/**
 * Represents the points in a prompt or tool chain where caching can be applied.
 *
 * @property messages A list of indices in the message history where caching is recommended.
 * @property tools A list of indices in the tool chain where caching is recommended.
 */
public data class CachePoints(
    val tools: List<Int> = emptyList(),
    val messages: List<Int> = emptyList()
)
