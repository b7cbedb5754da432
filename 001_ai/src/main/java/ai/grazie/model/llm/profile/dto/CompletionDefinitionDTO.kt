/*
 * Holds a deprecated, serializable set of attribute keys named parameters.
 */
package ai.grazie.model.llm.profile.dto

import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.Serializable

@Deprecated(
    message = "In favor of ai.grazie.model.llm.profile.dto.v2.CompletionDefinitionDTO",
)
/**
 * Because parameters is a Set, duplicate keys collapse into one.
 */
@Serializable
data class CompletionDefinitionDTO(
    val parameters: Set<Attributes.Key>,
)
