// Example: test generation for the top-level Kotlin declaration at an offset, through the gateway's task
// stream, against the gateway stand-in.
package examples

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.code.features.kotlin.test.generation.KotlinPsiParsingContextProvider
import ai.grazie.code.features.test.generation.TestGenerationFeature
import ai.grazie.code.features.test.generation.result.Result
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.runBlocking
import stubs.servers.GatewayStandIn
import java.nio.file.Path

/**
 * Silences deprecation warnings from the calls in main.
 */
@Suppress("DEPRECATION")
fun main(args: Array<String>) = runBlocking {
    // The file argument is required and must exist.
    val file = Path.of(args.getOrNull(0) ?: error("usage: <file.kt> <offset>")).toRealPath()
    // use closes the server after the result has been handled.
    GatewayStandIn().use { gateway ->
        val client = SuspendableAPIGatewayClient(gateway.url, GrazieKtorHTTPClient.Client.default)
        // generate gets the file and the offset, which is parsed with toInt. For Ok, the pieces of
        // the flow are printed as they arrive, then a newline; for Error, its error is printed.
        when (val result = TestGenerationFeature(client.tasks()).generate(JVMDocumentProvider, JVMLanguageProvider, KotlinPsiParsingContextProvider, file, args[1].toInt())) {
            is Result.Ok -> result.value.collect { print(it) }.also { println() }
            is Result.Error -> println("no test generated: ${result.error}")
        }
    }
}
