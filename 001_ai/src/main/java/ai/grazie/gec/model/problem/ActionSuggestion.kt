/*
 * Both cases are serializable, and each SerialName gives the type discriminator written for it:
 * Shorten carries no data, while ChangeParameter names a parameter and may carry a value and
 * quick-fix text.
 */
package ai.grazie.gec.model.problem

import ai.grazie.gec.model.settings.Setting
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Action suggestion to fix the [Problem].
 */
@Serializable
sealed class ActionSuggestion {
  @Serializable
  @SerialName("Shorten")
  object Shorten : ActionSuggestion()

  /**
   * suggestedValue and quickFixText default to null, so callers and decoded input may omit them.
   */
  @Serializable
  @SerialName("ChangeParameter")
  data class ChangeParameter(
    val parameterId: String,
    val parameterDisplayName: String,
    val suggestedValue: Setting.Value? = null,
    val quickFixText: String? = null
  ) : ActionSuggestion() {
    companion object {
      const val VARIANT: String = "variant"
    }
  }
}
