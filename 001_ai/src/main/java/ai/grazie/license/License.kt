package ai.grazie.license

import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * A licence as the auth service reports it. "_type" carries the subclass, because "type" is a
 * property here.
 */
@Serializable
@JsonClassDiscriminator("_type")
sealed class License {
    /**
     * since and till bound the licence period; cancelled, suspended and outdated are reported
     * apart from them.
     */
    abstract val licenseId: LicenseID
    abstract val type: LicenseType
    abstract val since: Timestamp
    abstract val till: Timestamp
    abstract val cancelled: Boolean
    abstract val suspended: Boolean
    abstract val outdated: Boolean
}

/**
 * The product and plan of a licence. Upgrades between them follow the table of
 * [LicenseType.Companion.isUpgradeAllowed].
 */
@Serializable
sealed class LicenseType {
    /**
     * Whether this type may switch to any tier. No type named here is one, so for them the upgrade
     * table alone decides.
     */
    open fun isAIL(): Boolean = false

    @Serializable
    @SerialName("JetBrainsAI")
    data class JetBrainsAI(val tier: String, val organizational: Boolean) : LicenseType() {
        /** The tiers, each for individuals or for organizations. */
        abstract class Tiers(organizational: Boolean) {
            /**
             * Each Tiers object builds its own instances. Data class equality still makes
             * Individual.pro equal to any JetBrainsAI("pro", false).
             */
            val trial = JetBrainsAI("trial", organizational)
            val lite = JetBrainsAI("lite", organizational)
            val pro = JetBrainsAI("pro", organizational)
            val ultimate = JetBrainsAI("ultimate", organizational)
            val freeTier = JetBrainsAI("freeTier", organizational)
            val riderNext = JetBrainsAI("riderNext", organizational)
            val riderNextTrial = JetBrainsAI("riderNextTrial", organizational)
        }

        /**
         * Individual.trial and Organizational.trial differ only in the organizational flag.
         */
        object Individual : Tiers(false)

        object Organizational : Tiers(true)
    }

    @Serializable
    @SerialName("IdeServices")
    data class IdeServices(val plan: String) : LicenseType() {
        /**
         * These are named plans only. Since plan is a free string, a plan not listed here still
         * decodes.
         */
        companion object {
            val prepaid = IdeServices("prepaid")
            val prepaidTrial = IdeServices("prepaidTrial")
            val payAsYouGo = IdeServices("payAsYouGo")
            val payAsYouGoTrial = IdeServices("payAsYouGoTrial")
            val cloudPayAsYouGo = IdeServices("cloudPayAsYouGo")
            val cloudPayAsYouGoTrial = IdeServices("cloudPayAsYouGoTrial")
        }
    }

    /**
     * Kept so that extensions such as isUpgradeAllowed can be declared on LicenseType.Companion.
     */
    companion object
}

/** A licence bought from the JetBrains account, with what its product adds. */
@Serializable
data class JBALicense(
    override val licenseId: LicenseID,
    override val type: LicenseType,
    override val since: Timestamp,
    override val till: Timestamp,
    override val cancelled: Boolean = false,
    override val suspended: Boolean = false,
    override val outdated: Boolean = false,
    val additionalData: AdditionalData? = null,
) : License() {
    /** The plugin builds the same sealed serializer as [JBALicenseAdditionalDataCompanionClosure]. */
    @Serializable
    sealed class AdditionalData {
        @Serializable
        data object IDESAdditionalData : AdditionalData()
    }
}
