/*
 * Serializable text, lang and selection strings encoded into rewrite-selection call data.
 */
package ai.grazie.gen.tasks.text.rewrite.selection

import kotlinx.serialization.Serializable

@Serializable
public data class RewriteSelectionTaskParams(
  public val text: String,
  public val lang: String,
  public val selection: String,
)
