/*
 * Holds text split into context and prefix; text joins them again.
 */
package ai.grazie.nlc

data class CompletionTextSplit(
    val context: String
  , val prefix: String
) {
  val text: String get() = context + prefix

  companion object {
    val empty = CompletionTextSplit("", "")
  }
}
