package ai.grazie.api.gateway.client

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.utils.json.JSON
import kotlinx.serialization.Serializable

/**
 * Where the platform's configuration document is read. Each URL is a setting: the system property
 * `grazie.platform.config.url` (or the environment variable `GRAZIE_PLATFORM_CONFIG_URL`) replaces
 * it, so runs and tests point it at a local server.
 */
sealed class PlatformConfigurationUrl(private val defaultUrl: String) {
    /**
     * Read again on every access. The system property wins over the environment variable, and
     * either wins over the default.
     */
    val url: String
        get() = System.getProperty(SETTING) ?: System.getenv("GRAZIE_PLATFORM_CONFIG_URL") ?: defaultUrl

    sealed class Production(defaultUrl: String) : PlatformConfigurationUrl(defaultUrl) {
        data object GLOBAL : Production("https://config.example/config/Platform.json")
        data object CHINA : Production("https://config-cn.example/config/Platform.json")
    }

    companion object {
        const val SETTING = "grazie.platform.config.url"
    }
}

/** The platform's configuration document: the gateway's server URLs, the preferred first. */
@Serializable
data class PlatformConfiguration(val serverUrls: List<String>)

sealed class ResolutionResult {
    data class Success(val url: String) : ResolutionResult()

    /** The configuration could not be read; [url] is used instead. */
    data class FallbackUrl(val url: String, val problems: List<Throwable>) : ResolutionResult()
    data class Failure(val problems: List<Throwable>) : ResolutionResult()
}

/** Finds the gateway's server URL. */
fun interface UrlResolver {
    suspend fun resolve(): ResolutionResult
}

/**
 * Reads the configuration document at [configUrl] through [httpClient] and takes its first server
 * URL; where the document can't be read, [fallbackUrl] if there is one.
 */
class DefaultUrlResolver(
    private val configUrl: String,
    private val httpClient: SuspendableHTTPClient,
    private val fallbackUrl: String? = null,
) : UrlResolver {
    /**
     * The URL is read once, here, and no fallback is given, so a failed read gives Failure.
     */
    constructor(configurationUrl: PlatformConfigurationUrl, httpClient: SuspendableHTTPClient) : this(configurationUrl.url, httpClient)

    override suspend fun resolve(): ResolutionResult {
        // Each branch that does not return Success yields the one problem to report.
        val problem = try {
            val response = httpClient.get(configUrl)
            if (response.isSuccess) {
                val configuration = JSON.Default.parse(PlatformConfiguration.serializer(), response.content.orEmpty())
                // An empty serverUrls list counts as a failure, just like an unreadable document.
                configuration.serverUrls.firstOrNull()?.let { return ResolutionResult.Success(it) }
                IllegalStateException("The configuration at $configUrl names no server URL")
            } else {
                IllegalStateException("The configuration at $configUrl answered HTTP ${response.status}")
            }
        } catch (e: Exception) {
            e
        }
        // With a fallback the result is FallbackUrl, otherwise Failure; either carries exactly one
        // problem.
        return fallbackUrl?.let { ResolutionResult.FallbackUrl(it, listOf(problem)) } ?: ResolutionResult.Failure(listOf(problem))
    }
}
