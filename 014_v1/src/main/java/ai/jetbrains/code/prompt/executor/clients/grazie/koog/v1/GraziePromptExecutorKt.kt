@file:JvmName("GraziePromptExecutorKt")

package ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1

import ai.grazie.api.gateway.client.DefaultUrlResolver
import ai.grazie.api.gateway.client.PlatformConfigurationUrl
import ai.grazie.api.gateway.client.ResolutionResult
import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.api.gateway.client.UrlResolver
import ai.grazie.client.common.SuspendableClientWithBackoff
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.model.auth.GrazieAgent
import ai.grazie.model.auth.v5.AuthData
import ai.grazie.model.cloud.AuthType
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1.model.GrazieEnvironment
import ai.koog.prompt.cache.model.PromptCache
import ai.koog.prompt.executor.model.PromptExecutor

/**
 * Creates a new instance of [GraziePromptExecutor] with the specified parameters.
 *
 * This function initializes a [SuspendableAPIGatewayClient] using the provided token,
 * Grazie environment, and region. It then uses the client to create and return a [GraziePromptExecutor].
 *
 * @param token The authentication token used to access the Grazie API.
 * @param grazieEnvironment The environment in which the Grazie API operates (default: [GrazieEnvironment.Production]).
 * @param grazieRegion The region where the Grazie API is hosted (default: [PlatformConfigurationUrl.Production.GLOBAL]).
 * @return A newly initialized [GraziePromptExecutor] instance.
 */
public suspend fun createGraziePromptExecutor(
    token: String,
    grazieEnvironment: GrazieEnvironment = GrazieEnvironment.Production,
    grazieRegion: PlatformConfigurationUrl = PlatformConfigurationUrl.Production.GLOBAL,
    grazieAgent: GrazieAgent? = null,
    authType: AuthType = AuthType.User
): PromptExecutor {
    // One HTTP client, with backoff and V5 auth, is shared by URL resolution and the gateway
    // client, so the config lookup is authenticated with the same token and agent.
    val httpClient = SuspendableHTTPClient.WithV5(
        coreClient = SuspendableClientWithBackoff(GrazieKtorHTTPClient.Client.default),
        authData = AuthData(
            token = token,
            agent = grazieAgent,
        )
    )
    val urlResolver: UrlResolver = when (grazieEnvironment) {
        GrazieEnvironment.Production -> DefaultUrlResolver(grazieRegion, httpClient)
        // Staging ignores the exact region value. GLOBAL picks one config URL, and any other
        // region falls back to the second.
        GrazieEnvironment.Staging -> DefaultUrlResolver(
            configUrl = when (grazieRegion) {
                PlatformConfigurationUrl.Production.GLOBAL -> "https://config.staging.example"
                else -> "https://config.staging-cn.example/config/Platform.json"
            },
            httpClient = httpClient
        )
    }

    // Failure throws only the first reported problem. A fallback URL is still used, with its
    // problems printed rather than failing creation.
    val serverUrl = when (val result = urlResolver.resolve()) {
        is ResolutionResult.Failure -> throw result.problems.first()
        is ResolutionResult.FallbackUrl -> result.also { println(it.problems) }.url
        is ResolutionResult.Success -> result.url
    }

    val client = SuspendableAPIGatewayClient(
        serverUrl = serverUrl,
        client = httpClient,
        authType = authType
    )

    // Create and return our custom prompt executor
    return createGraziePromptExecutor(GrazieLLMClient(client))
}

// Factory function for creating GraziePromptExecutor from a GrazieLLMClient
public fun createGraziePromptExecutor(llmClient: GrazieLLMClient, cache: PromptCache? = null): PromptExecutor {
    // Without a cache the plain executor is returned. With one, the cached wrapper keeps the plain
    // executor as nested so unwrap can reach it.
    return GraziePromptExecutor(llmClient).let { executor ->
        // Wrap with cached prompt executor if cache is provided
        cache?.let { CachedGraziePromptExecutor(it, executor) } ?: executor
    }
}


/**
 * Retrieves the current quota information for the Grazie service.
 *
 * If the `PromptExecutor` is an instance of `GraziePromptExecutor`, this method
 * makes a request to fetch the quota information. If the `PromptExecutor` is not
 * a `GraziePromptExecutor`, it returns `null`.
 *
 * @return The [Quota] object containing quota details if available, or `null` if not applicable.
 */
public suspend fun PromptExecutor.quota(): GrazieLLMClient.Quota? {
    // Cache wrappers are removed first, so quota works whether or not the executor was created
    // with a cache.
    return when (val executor = this.unwrap()) {
        is GraziePromptExecutor -> executor.llmClient.quota()
        else -> null
    }
}

/**
 * Unwraps the provided instance of `PromptExecutor`, recursively handling `CachedGraziePromptExecutor`
 * that may wrap another `GraziePromptExecutor`.
 *
 * @receiver The instance of `PromptExecutor` to be unwrapped. This could include a wrapped
 * `CachedGraziePromptExecutor`.
 * @return The inner `PromptExecutor`, unwrapped recursively if necessary.
 */
private fun PromptExecutor.unwrap(): PromptExecutor {
    // Recursion stops at the first executor that is not a CachedGraziePromptExecutor, which is
    // also returned unchanged.
    val cached = this as? CachedGraziePromptExecutor ?: return this
    return cached.nested.unwrap()
}
