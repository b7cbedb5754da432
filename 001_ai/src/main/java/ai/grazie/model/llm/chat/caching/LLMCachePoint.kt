/*
 * Serializable holder for one integer index, with no range check on its value.
 */
package ai.grazie.model.llm.chat.caching

import kotlinx.serialization.Serializable

@Serializable
public class LLMCachePoint(public val index: Int)
