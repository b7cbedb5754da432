/*
 * Supplies, as a no-argument function, a sealed-class serializer for JBALicense.AdditionalData
 * that knows only IDESAdditionalData, cast to KSerializer<Any>.
 */
package ai.grazie.license

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

// Builds the polymorphic serializer for the sealed JBALicense.AdditionalData hierarchy.
@Suppress("UNUSED", "UNCHECKED_CAST")
@OptIn(InternalSerializationApi::class)
internal object JBALicenseAdditionalDataCompanionClosure : (() -> KSerializer<Any>) {
    /**
     * Subclasses and serializers are paired by index, so a new subclass needs an entry in both
     * arrays in the same order.
     */
    override fun invoke(): KSerializer<Any> = SealedClassSerializer<JBALicense.AdditionalData>(
        "ai.grazie.license.JBALicense.AdditionalData",
        JBALicense.AdditionalData::class,
        arrayOf(JBALicense.AdditionalData.IDESAdditionalData::class),
        arrayOf(JBALicense.AdditionalData.IDESAdditionalData.serializer())
    ) as KSerializer<Any>
}
