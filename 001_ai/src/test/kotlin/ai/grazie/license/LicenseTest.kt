/*
 * Checks `LicenseType.isUpgradeAllowed` on chosen pairs of license types, including pairs across
 * the individual, organizational and IDE-services groups. It then checks license serialization
 * through the polymorphic `License` serializer. The JSON form of a Datalore license and its round
 * trip are compared, along with the JSON form of JBA additional data and a CBOR round trip of a
 * JBA license.
 */
package ai.grazie.license

import ai.grazie.license.LicenseType.IdeServices
import ai.grazie.license.LicenseType.JetBrainsAI.Individual
import ai.grazie.license.LicenseType.JetBrainsAI.Organizational
import ai.grazie.utils.cbor.CBOR
import ai.grazie.utils.mpp.time.Timestamp
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.serialization.json.Json

class LicenseTest {
    @Test
    fun `upgrades go only to the targets the table lists`() {
        assertTrue(LicenseType.isUpgradeAllowed(Individual.trial, Individual.pro))
        // Upgrading a type to itself is refused.
        assertFalse(LicenseType.isUpgradeAllowed(Individual.trial, Individual.trial))
        assertTrue(LicenseType.isUpgradeAllowed(Individual.lite, Organizational.lite))
        // Individual lite may move to organizational lite, but not to individual pro.
        assertFalse(LicenseType.isUpgradeAllowed(Individual.lite, Individual.pro))
        assertTrue(LicenseType.isUpgradeAllowed(Organizational.riderNext, Individual.riderNext))
        assertTrue(LicenseType.isUpgradeAllowed(IdeServices.payAsYouGoTrial, IdeServices.payAsYouGo))
        // Prepaid IDE services may upgrade neither to pay-as-you-go nor to an individual plan.
        assertFalse(LicenseType.isUpgradeAllowed(IdeServices.prepaid, IdeServices.payAsYouGo))
        assertFalse(LicenseType.isUpgradeAllowed(IdeServices.prepaid, Individual.pro))
    }

    @Test
    fun `licences keep their id prefix and are told apart by _type in JSON and CBOR`() {
        val datalore = DataloreLicense("42", Organizational.pro, Timestamp(1), Timestamp(2), "team", 5)
        // The id given as `"42"` is rendered with a `dl:` prefix.
        assertEquals("dl:42", datalore.licenseId.toString())
        // Encoding through the base `License` serializer adds the `_type` class discriminator. The
        // field list shows the license type as a nested object and the three status flags written
        // out as `false`.
        val json = Json.encodeToString(License.serializer(), datalore)
        assertEquals(
            """{"_type":"ai.grazie.license.DataloreLicense","licenseId":"dl:42","type":{"type":"JetBrainsAI","tier":"pro","organizational":true},""" +
                """"since":1,"till":2,"licenseName":"team","seats":5,"cancelled":false,"suspended":false,"outdated":false}""",
            json,
        )
        // Decoding through the base serializer must rebuild an equal `DataloreLicense`.
        assertEquals<License>(datalore, Json.decodeFromString(License.serializer(), json))
        val jba = JBALicense(LicenseID("7"), IdeServices.prepaid, Timestamp(1), Timestamp(2), additionalData = JBALicense.AdditionalData.IDESAdditionalData)
        // The additional-data object is discriminated by a `type` key holding its full class name,
        // unlike the `_type` key of licenses.
        assertEquals(
            """{"type":"ai.grazie.license.JBALicense.AdditionalData.IDESAdditionalData"}""",
            Json.encodeToString(JBALicenseAdditionalDataCompanionClosure(), JBALicense.AdditionalData.IDESAdditionalData),
        )
        // The JBA license must survive encoding to CBOR bytes and parsing back.
        assertEquals<License>(jba, CBOR.Default.parse(License.serializer(), CBOR.Default.bytes(License.serializer(), jba)))
    }
}
