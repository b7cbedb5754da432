/*
 * Serializable record of three boolean flags; preview falls back to false when input omits it.
 */
package ai.grazie.model.llm.profile.dto.v8

import kotlinx.serialization.Serializable

@Serializable
data class LifeCycleDTO(
    val deprecated: Boolean,
    val experimental: Boolean,
    val preview: Boolean = false,
)
