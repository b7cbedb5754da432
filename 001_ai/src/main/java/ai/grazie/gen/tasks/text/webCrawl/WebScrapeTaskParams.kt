/*
 * Serializable parameters for the web-scrape task, holding a single URL string.
 */
package ai.grazie.gen.tasks.text.webCrawl

import kotlinx.serialization.Serializable

@Serializable
public data class WebScrapeTaskParams(
    val url: String,
)
