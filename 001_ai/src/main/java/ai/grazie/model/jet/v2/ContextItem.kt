/*
 * Serializable context item holding a type, a file path and content, which converts field by field
 * into the v1 ContextItem.
 */
package ai.grazie.model.jet.v2

import kotlinx.serialization.Serializable

@Deprecated("in favour of generated models, since 08 Jan 2025")
@Serializable
public class ContextItem(public val type: String, public val filepath: String, public val content: String) {
    public fun toItemV1(): ai.grazie.model.jet.ContextItem {
        return ai.grazie.model.jet.ContextItem(type, filepath, content)
    }
}
