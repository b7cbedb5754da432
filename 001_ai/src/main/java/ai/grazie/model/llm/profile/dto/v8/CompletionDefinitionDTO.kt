/*
 * Serializable record carrying an array of attribute keys, exposed as parameters.
 */
package ai.grazie.model.llm.profile.dto.v8

import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.Serializable

@Serializable
data class CompletionDefinitionDTO(
    val parameters: Array<Attributes.Key>,
)
