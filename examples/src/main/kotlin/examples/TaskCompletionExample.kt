// Example: a raw Kotlin completion through the gateway's completion task, against the gateway stand-in.
package examples

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.code.features.completion.tasks.TaskAiRawCompletionFeatureBase
import ai.grazie.code.features.completion.tasks.kotlin.KotlinAiOneLineCompletionTask
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.StarCoderLoader
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import kotlinx.coroutines.runBlocking
import stubs.servers.GatewayStandIn
import java.nio.file.Path
import kotlin.io.path.readText

fun main(args: Array<String>) = runBlocking {
    // A missing first argument raises the usage error, and toRealPath then needs the file to
    // exist.
    val file = Path.of(args.getOrNull(0) ?: error("usage: <file.kt> [offset]")).toRealPath()
    // Without an offset, the end of the text is used, so a 120-character file gives 120.
    val offset = args.getOrNull(1)?.toInt() ?: file.readText().length
    GatewayStandIn().use { gateway ->
        val client = SuspendableAPIGatewayClient(gateway.url, GrazieKtorHTTPClient.Client.default)
        // The workspace is only the file's parent directory, and the text encoder is loaded
        // through StarCoderLoader.
        val task = KotlinAiOneLineCompletionTask(
            JVMDocumentProvider, JVMWorkspaceProvider(setOf(file.parent)), JVMFileSystemProvider.Select, StarCoderTextEncoder.load(StarCoderLoader),
        )
        // The raw completion for the file at that offset is printed as returned.
        println(TaskAiRawCompletionFeatureBase(client, task, JVMLanguageProvider).execute(file, offset))
    }
}
