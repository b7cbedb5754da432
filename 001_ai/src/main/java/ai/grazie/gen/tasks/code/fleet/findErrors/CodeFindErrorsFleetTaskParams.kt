package ai.grazie.gen.tasks.code.fleet.findErrors

import kotlinx.serialization.Serializable

/**
 * Field names become JSON keys in the call data, so renaming a property changes the wire format.
 */
@Serializable
public data class CodeFindErrorsFleetTaskParams(
  /** The code selection to find errors in */
  public val selection: String,
  /** The code prefix to consider */
  public val prefix: String,
  /** The code suffix to consider */
  public val suffix: String,
  /** Programming language of the selection */
  public val language: String? = null
) {
  /**
   * An empty companion lets other code add extension functions on the type.
   */
  public companion object
}
