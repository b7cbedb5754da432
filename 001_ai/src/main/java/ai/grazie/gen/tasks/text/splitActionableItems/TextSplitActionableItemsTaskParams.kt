/*
 * Serializable single-field parameters carrying the text for text-split-actionable-items calls.
 */
package ai.grazie.gen.tasks.text.splitActionableItems

import kotlinx.serialization.Serializable

@Serializable
public data class TextSplitActionableItemsTaskParams(
  public val text: String,
)
