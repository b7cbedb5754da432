package ai.grazie.gen.tasks.text.youtrack.summarize.ticket

import kotlinx.serialization.Serializable

/** Task 'text-summarize-youtrack-ticket' parameters. */
@Serializable
data class TextSummarizeYoutrackTicketTaskParams(
    val summary: String,
    val description: String,
    val lang: String? = null,
)
