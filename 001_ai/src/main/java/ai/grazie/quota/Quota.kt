package ai.grazie.quota

import ai.grazie.utils.mpp.money.Credit
import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.serialization.Serializable

/** A user's credit quota: what is used of the maximum, until when, and a top-up where there is one. */
@Serializable
data class Quota(
    val current: Credit,
    val maximum: Credit,
    val until: Timestamp? = null,
    val topUpQuota: QuotaDetails? = null,
) {
    /**
     * The top-up's own usage, maximum and end, kept apart from the main quota.
     */
    @Serializable
    data class QuotaDetails(val current: Credit, val maximum: Credit, val until: Timestamp? = null)
}
