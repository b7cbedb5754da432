/*
 * Builds a prompt executor backed by the Grazie API gateway at the chosen environment's URL. A
 * default Ktor HTTP client is wrapped in a backoff client, then in V5 authentication carrying the
 * key as JWT plus the optional agent.
 */
package ai.jetbrains.code.prompt.executor.clients.grazie.koog

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.client.common.SuspendableClientWithBackoff
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.model.auth.GrazieAgent
import ai.grazie.model.auth.v5.AuthData
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.model.GrazieEnvironment
import ai.koog.prompt.executor.llms.SingleLLMPromptExecutor

/**
 * Creates a simple LLM prompt executor for Grazie LLM clients
 */
fun simpleGrazieExecutor(key: String, grazieEnvironment: GrazieEnvironment = GrazieEnvironment.Production, grazieAgent: GrazieAgent? = null): SingleLLMPromptExecutor {
    // The key is passed unchanged as the JWT, and a null grazieAgent is forwarded as is.
    val client = SuspendableAPIGatewayClient(
        grazieEnvironment.url,
        SuspendableHTTPClient.WithV5(
            SuspendableClientWithBackoff(GrazieKtorHTTPClient.Client.default),
            AuthData(
                jwt = key,
                agent = grazieAgent
            )),
    )

    // Every call builds a fresh gateway client and executor, so nothing is shared between calls.
    return SingleLLMPromptExecutor(GrazieLLMClient(client))
}
