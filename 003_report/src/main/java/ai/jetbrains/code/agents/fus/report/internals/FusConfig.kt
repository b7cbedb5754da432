package ai.jetbrains.code.agents.fus.report.internals

import com.jetbrains.fus.reporting.model.config.v4.ConfigurationVersion
import com.jetbrains.fus.reporting.serialization.FusKotlinSerializer
import io.github.oshai.kotlinlogging.KotlinLogging
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.time.delay

/**
 * The usage-statistics server's configuration for [productCode] and [buildNumber]: where events are
 * sent and metadata read, and the options it sets. The document is read from the URL the setting
 * `fus.config.url` (system property) or `FUS_CONFIG_URL` (environment) names, and read again every
 * hour; without the setting no configuration comes and nothing is sent.
 */
class FusConfig(private val httpClient: HttpClient, private val productCode: String, private val buildNumber: String) {
    /**
     * Stays null until the first successful read, which the endpoint readers wait for.
     */
    private val current = MutableStateFlow<ConfigurationVersion?>(null)
    private val serializer = FusKotlinSerializer()

    /**
     * Gives null before the first read instead of waiting.
     */
    suspend fun getCurrentConfigVersion(): ConfigurationVersion? = current.value

    suspend fun getSendEndpoint(): String = endpoint("send")

    suspend fun getMetadataEndpoint(): String = endpoint("metadata")

    /**
     * Suspends until a configuration arrives, so without the URL setting this never returns;
     * throws when the configuration lacks the endpoint.
     */
    private suspend fun endpoint(name: String): String =
        current.filterNotNull().first().endpoints[name] ?: throw IllegalStateException("The usage-statistics configuration names no $name endpoint")

    suspend fun launchPeriodicalUpdate(scope: CoroutineScope) {
        // The system property wins over the environment variable.
        val url = System.getProperty(URL_PROPERTY) ?: System.getenv(URL_VARIABLE) ?: return logger.info { "No $URL_PROPERTY: usage statistics stay off" }
        // Runs until the scope is cancelled, so the caller must launch it rather than await it.
        while (scope.isActive) {
            // A failed request or parse is logged and keeps the previous configuration; the loop
            // goes on.
            runCatching { httpClient.get(url) { parameter("product", productCode); parameter("build", buildNumber) }.bodyAsText() }
                .mapCatching { serializer.deserializeConfig(it) }
                .onSuccess { current.value = it }
                .onFailure { logger.warn(it) { "Usage-statistics configuration not read from $url" } }
            // The first read happens at once and each later one an hour after the last.
            delay(UPDATE_INTERVAL)
        }
    }

    companion object {
        const val URL_PROPERTY = "fus.config.url"
        const val URL_VARIABLE = "FUS_CONFIG_URL"
        private val UPDATE_INTERVAL: Duration = Duration.ofHours(1)
        private val logger = KotlinLogging.logger {}
    }
}
