/*
 * Wraps a license id that serializes as a bare string.
 */
package ai.grazie.license

import ai.grazie.utils.StringValueClassSerializer
import kotlinx.serialization.Serializable

@Serializable(with = LicenseID.Serializer::class)
data class LicenseID(val id: String) {
    object Serializer : StringValueClassSerializer<LicenseID>(
        "LicenseID",
        { LicenseID(it) },
        { it.id }
    )

    /**
     * String templates print the raw id, for example dl:42.
     */
    override fun toString() = id
}
