/*
 * A serializable context string paired with an array of completion texts, compared by content.
 */
package ai.grazie.nlc

import kotlinx.serialization.Serializable

@Deprecated(message = "JBAI-6817 in favour of PrefixWithCompletions")
@Serializable
data class ContextWithCompletions(val context: String, val completions: Array<Completion>) {
  /**
   * This equality is written by hand because data-class equality compares arrays by identity.
   * contentEquals compares each Completion by its text.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as ContextWithCompletions

    if (context != other.context) return false
    if (!completions.contentEquals(other.completions)) return false

    return true
  }

  override fun hashCode(): Int {
    var result = context.hashCode()
    // The hash is built from the array's contents so it stays consistent with equals.
    result = 31 * result + completions.contentHashCode()
    return result
  }

  @Serializable
  data class Completion(val text: String)
}
