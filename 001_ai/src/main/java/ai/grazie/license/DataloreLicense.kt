/*
 * Holds one license record as a serializable data class of the License hierarchy, written to JSON
 * with an "_type" discriminator. The companion invoke builds it from a raw string id and defaults
 * the cancelled, suspended and outdated flags to false.
 */
package ai.grazie.license

import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * The serial name fixes the "_type" tag value, so renaming the class does not change stored JSON.
 */
@Suppress("UNUSED")
@Serializable
@SerialName("ai.grazie.license.DataloreLicense")
@JsonClassDiscriminator("_type")
data class DataloreLicense(
    override val licenseId: LicenseID,
    override val type: LicenseType,
    override val since: Timestamp,
    override val till: Timestamp,
    val licenseName: String,
    val seats: Int,
    override val cancelled: Boolean,
    override val suspended: Boolean,
    override val outdated: Boolean,
) : License() {
    companion object {
        /**
         * Prefixes the raw id, so invoke("42", ...) yields LicenseID("dl:42"); the primary
         * constructor takes the id unprefixed.
         */
        operator fun invoke(
            licenseId: String,
            type: LicenseType,
            since: Timestamp,
            till: Timestamp,
            licenseName: String,
            seats: Int,
            cancelled: Boolean = false,
            suspended: Boolean = false,
            outdated: Boolean = false
        ) = DataloreLicense(
            LicenseID("dl:$licenseId"),
            type,
            since,
            till,
            licenseName,
            seats,
            cancelled,
            suspended,
            outdated
        )
    }
}
