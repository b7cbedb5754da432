/*
 * Decides whether a license may move from one type to another. A fixed table lists the permitted
 * target types for each source type, and a source type for which isAIL() returns true skips that
 * table. The table is private, so isUpgradeAllowed is the only way to read it.
 */
package ai.grazie.license

/**
 * Maps each source type to the types it may switch to. The table is not symmetric:
 * Individual.freeTier lists Individual.ultimate, but Individual.ultimate does not list
 * Individual.freeTier. No entry lists its own key, so moving to the same type is refused unless
 * the AIL rule applies. Lite types can only cross between Individual and Organizational. Each
 * IdeServices type only pairs with its own trial or paid counterpart.
 */
private val allowedUpgrades = mapOf<LicenseType, List<LicenseType>>(
    LicenseType.JetBrainsAI.Individual.trial to listOf(
        LicenseType.JetBrainsAI.Individual.pro,
        LicenseType.JetBrainsAI.Individual.ultimate,
        LicenseType.JetBrainsAI.Organizational.trial,
    ),
    LicenseType.JetBrainsAI.Individual.lite to listOf(
        LicenseType.JetBrainsAI.Organizational.lite,
    ),
    LicenseType.JetBrainsAI.Individual.pro to listOf(
        LicenseType.JetBrainsAI.Organizational.pro,
        LicenseType.JetBrainsAI.Individual.trial,
        LicenseType.JetBrainsAI.Individual.freeTier,
        LicenseType.JetBrainsAI.Individual.ultimate,
    ),
    LicenseType.JetBrainsAI.Individual.ultimate to listOf(
        LicenseType.JetBrainsAI.Individual.pro,
        LicenseType.JetBrainsAI.Individual.trial,
        LicenseType.JetBrainsAI.Organizational.ultimate,
    ),
    LicenseType.JetBrainsAI.Individual.freeTier to listOf(
        LicenseType.JetBrainsAI.Organizational.freeTier,
        LicenseType.JetBrainsAI.Individual.pro,
        LicenseType.JetBrainsAI.Individual.ultimate,
    ),
    LicenseType.JetBrainsAI.Individual.riderNext to listOf(
        LicenseType.JetBrainsAI.Individual.riderNextTrial,
        LicenseType.JetBrainsAI.Organizational.riderNext,
    ),
    LicenseType.JetBrainsAI.Individual.riderNextTrial to listOf(
        LicenseType.JetBrainsAI.Individual.riderNext,
        LicenseType.JetBrainsAI.Organizational.riderNextTrial,
    ),
    LicenseType.JetBrainsAI.Organizational.trial to listOf(
        LicenseType.JetBrainsAI.Organizational.pro,
        LicenseType.JetBrainsAI.Organizational.ultimate,
        LicenseType.JetBrainsAI.Individual.trial,
    ),
    LicenseType.JetBrainsAI.Organizational.lite to listOf(
        LicenseType.JetBrainsAI.Individual.lite,
    ),
    LicenseType.JetBrainsAI.Organizational.pro to listOf(
        LicenseType.JetBrainsAI.Individual.pro,
        LicenseType.JetBrainsAI.Organizational.trial,
        LicenseType.JetBrainsAI.Organizational.freeTier,
        LicenseType.JetBrainsAI.Organizational.ultimate,
    ),
    LicenseType.JetBrainsAI.Organizational.ultimate to listOf(
        LicenseType.JetBrainsAI.Organizational.pro,
        LicenseType.JetBrainsAI.Organizational.trial,
        LicenseType.JetBrainsAI.Individual.ultimate,
    ),
    LicenseType.JetBrainsAI.Organizational.freeTier to listOf(
        LicenseType.JetBrainsAI.Individual.freeTier,
        LicenseType.JetBrainsAI.Organizational.pro,
        LicenseType.JetBrainsAI.Organizational.ultimate,
    ),
    LicenseType.JetBrainsAI.Organizational.riderNext to listOf(
        LicenseType.JetBrainsAI.Organizational.riderNextTrial,
        LicenseType.JetBrainsAI.Individual.riderNext,
    ),
    LicenseType.JetBrainsAI.Organizational.riderNextTrial to listOf(
        LicenseType.JetBrainsAI.Organizational.riderNext,
        LicenseType.JetBrainsAI.Individual.riderNextTrial,
    ),
    LicenseType.IdeServices.prepaid to listOf(
        LicenseType.IdeServices.prepaidTrial,
    ),
    LicenseType.IdeServices.prepaidTrial to listOf(
        LicenseType.IdeServices.prepaid,
    ),
    LicenseType.IdeServices.payAsYouGo to listOf(
        LicenseType.IdeServices.payAsYouGoTrial,
    ),
    LicenseType.IdeServices.payAsYouGoTrial to listOf(
        LicenseType.IdeServices.payAsYouGo,
    ),
    LicenseType.IdeServices.cloudPayAsYouGo to listOf(
        LicenseType.IdeServices.cloudPayAsYouGoTrial,
    ),
    LicenseType.IdeServices.cloudPayAsYouGoTrial to listOf(
        LicenseType.IdeServices.cloudPayAsYouGo,
    ),
)

/**
 * Checks if upgrading from [fromType] to [toType] is allowed.
 *
 * AIL users can freely switch between any tiers
 */
fun LicenseType.Companion.isUpgradeAllowed(fromType: LicenseType, toType: LicenseType): Boolean {
    // This check runs before the table lookup, so an AIL source wins even if it has a table entry,
    // and toType is not examined at all.
    if (fromType.isAIL()) {
        return true
    }
    // A source type that is not a key in the table has no permitted targets, so the result is
    // false rather than an error.
    val toList = allowedUpgrades[fromType] ?: return false
    // This checks membership in a short list. For example, Individual.freeTier to
    // Individual.ultimate gives true, while Individual.ultimate to Individual.freeTier gives
    // false.
    return toList.contains(toType)
}
