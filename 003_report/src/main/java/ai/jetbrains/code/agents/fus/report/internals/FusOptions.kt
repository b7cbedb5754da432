package ai.jetbrains.code.agents.fus.report.internals

import com.jetbrains.fus.reporting.model.config.v4.ConfigurationVersion

/**
 * Wrapper around [ConfigurationVersion.options] providing type-safe access to FUS configuration parameters.
 *
 * [ConfigurationVersion.getOptions] returns unknown, non-static key-value pairs from the FUS configuration server.
 * This wrapper centralizes all option keys and default values in one place, so callers
 * don't need to deal with raw string map lookups.
 */
internal class FusOptions(val config: FusConfig) {

  suspend fun getThreshold(): Int? = getOptionAsInt(DATA_THRESHOLD)
  suspend fun getGroupThreshold(): Int? = getOptionAsInt(GROUP_THRESHOLD)
  suspend fun getGroupAlertThreshold(): Int? = getOptionAsInt(GROUP_ALERT_THRESHOLD)
  /**
   * Falls back to "0" when there is no configuration version or no revision key.
   */
  suspend fun getMachineIdRevision(): String? = getCurrentOptions()?.get(ID_SALT_REVISION) ?: DEFAULT_ID_REVISION.toString()
  /**
   * Falls back to DEFAULT_SALT in the same cases.
   */
  suspend fun getMachineIdSalt(): String? = getCurrentOptions()?.get(ID_SALT) ?: DEFAULT_SALT

  /**
   * Yields -1, not null, when there is no configuration version, the key is missing, or the value
   * fails to parse.
   */
  private suspend fun getOptionAsInt(name: String) = tryParseInt(getCurrentOptions()?.get(name))

  private suspend fun getCurrentConfigurationVersion(): ConfigurationVersion? = config.getCurrentConfigVersion()
  private suspend fun getCurrentOptions(): Map<String, String>? = getCurrentConfigurationVersion()?.options

  companion object {
    const val DATA_THRESHOLD: String = "dataThreshold"
    const val GROUP_THRESHOLD: String = "groupDataThreshold"
    const val GROUP_ALERT_THRESHOLD: String = "groupAlertThreshold"
    const val ID_SALT: String = "id_salt" // used for calculating machine id
    const val ID_SALT_REVISION: String = "id_salt_revision"

    @Suppress("unused") const val ID_SALT_DISABLED: String = "disabled"

    const val DEFAULT_SALT: String = ""  // empty salt by default
    const val DEFAULT_ID_REVISION: Int = 0

    /**
     * Returns -1 both when the value is absent and when it is not a valid Int, so callers cannot
     * tell these cases apart by the result.
     */
    fun tryParseInt(value: String?) = value?.toIntOrNull() ?: -1
  }
}
