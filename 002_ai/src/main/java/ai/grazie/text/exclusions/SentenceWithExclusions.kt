/*
 * Binds a sentence to its exclusions and serves the sentence as the text, so the interface's
 * stubbing and offset mapping work on it.
 */
package ai.grazie.text.exclusions

import ai.grazie.gec.model.request.Exclusion
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@SafeJsExport
@Serializable
data class SentenceWithExclusions(
  val sentence: String,
  override val exclusions: List<Exclusion> = emptyList()
) : TextWithExclusions {
  override val text: String get() = sentence

  /**
   * Copies an exclusion array into a list for the primary constructor.
   */
  constructor(sentence: String, exclusions: Array<Exclusion>) : this(sentence, exclusions.toList())
}
