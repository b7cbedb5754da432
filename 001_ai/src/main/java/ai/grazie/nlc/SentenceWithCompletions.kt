package ai.grazie.nlc

import kotlinx.serialization.Serializable

/**
 * Entity to store autocompletion results
 *
 * @param context - received context
 * @param prefix - prefix related to context
 * @param completions - completions related to prefix and context
 */

@Serializable
data class SentenceWithCompletions(
  val context: String,
  val prefix: String,
  val completions: Array<Completion>
) {
  // Arrays are compared by content, not by reference
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Exact class match keeps equals symmetric even if a subclass is ever introduced.
    if (javaClass != other?.javaClass) return false

    other as SentenceWithCompletions

    if (context != other.context) return false
    if (prefix != other.prefix) return false
    // Order matters: the same completions in another order are not equal.
    if (!completions.contentEquals(other.completions)) return false

    return true
  }

  override fun hashCode(): Int {
    var result = context.hashCode()
    result = 31 * result + prefix.hashCode()
    // Folds each field into a running 31 * result + h, so the hash stays consistent with the
    // content-based equals and reordering completions changes it.
    result = 31 * result + completions.contentHashCode()
    return result
  }

  @Serializable
  data class Completion(
    val text: String
  )
}
