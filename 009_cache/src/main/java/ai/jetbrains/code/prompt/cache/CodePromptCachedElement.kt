/*
 * Pairs a request with its response messages, both serializable, forming one cache entry.
 */
package ai.jetbrains.code.prompt.cache

import ai.jetbrains.code.prompt.message.Message
import kotlinx.serialization.Serializable

/**
 * The stored request can recompute its hash id, since id hashes its serialized form.
 */
@Serializable
data class CodePromptCachedElement(
    val response: List<Message.Response>,
    val request: CodePromptCacheRequest
)
