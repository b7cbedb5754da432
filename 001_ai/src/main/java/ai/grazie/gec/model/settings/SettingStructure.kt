/*
 * Serializable container pairing per-language settings with style profiles and a default profile
 * id, which falls back to "Unspecified" when not supplied.
 */
package ai.grazie.gec.model.settings

import kotlinx.serialization.Serializable

@Serializable
data class SettingStructure(val settings: Array<LanguageSettings>, val styles: Array<StyleProfile>, val defaultProfileId: String = defaultProfileId()) {
  companion object {
    fun defaultProfileId(): String = "Unspecified"
  }

  /**
   * Arrays are compared element by element, because generated data-class equality would compare
   * array references only.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SettingStructure) return false

    if (defaultProfileId != other.defaultProfileId) return false
    if (!settings.contentEquals(other.settings)) return false
    if (!styles.contentEquals(other.styles)) return false

    return true
  }

  /**
   * Combines the same three fields as equals, using content hashes, so equal instances always
   * produce equal hash codes.
   */
  override fun hashCode(): Int {
    var result = settings.contentHashCode()
    result = 31 * result + styles.contentHashCode()
    result = 31 * result + defaultProfileId.hashCode()
    return result
  }
}
