package ai.jetbrains.code.prompt.cache

import ai.grazie.utils.json.JSON
import ai.grazie.utils.secureHash
import ai.jetbrains.code.prompt.dsl.Prompt
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Cache key for a prompt call; two requests share an id only when prompt and tools serialize
 * identically, so tool order changes the key.
 */
@Serializable
data class CodePromptCacheRequest(
    val prompt: Prompt,
    val tools: List<JsonObject> = emptyList(),
) {
    // Hash of the pretty-printed JSON form of this request; computed on each access, not serialized
    val id: String
        get() = JSON.Pretty.string(serializer(), this).secureHash()
}
