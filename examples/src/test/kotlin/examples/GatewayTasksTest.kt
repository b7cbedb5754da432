package examples

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.code.features.completion.tasks.TaskAiRawCompletionFeatureBase
import ai.grazie.code.features.javascript.test.generation.JavaScriptPsiParsingContextProvider
import ai.grazie.code.features.completion.tasks.kotlin.KotlinAiOneLineCompletionTask
import ai.grazie.code.features.test.generation.TestGenerationFeature
import ai.grazie.code.features.test.generation.result.Result
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.jvm.StarCoderLoader
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import java.nio.file.Files
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import stubs.servers.GatewayStandIn

class GatewayTasksTest {
    @Suppress("DEPRECATION")
    @Test
    fun `a raw completion and a test generation for a JavaScript function run through the gateway's task stream`() = runBlocking<Unit> {
        val dir = Files.createTempDirectory("tasks").toRealPath()
        val kotlin = dir.resolve("A.kt").apply { writeText("fun a() = 1\nval b = a(") }
        val js = dir.resolve("sum.js").apply { writeText("/** Adds. */\nfunction sum(a, b) {\n  return a + b\n}\n") }
        GatewayStandIn().use { gateway ->
            val client = SuspendableAPIGatewayClient(gateway.url, GrazieKtorHTTPClient.Client.default)
            val task = KotlinAiOneLineCompletionTask(JVMDocumentProvider, JVMWorkspaceProvider(setOf(dir)), JVMFileSystemProvider.Select, StarCoderTextEncoder.load(StarCoderLoader))
            // 22 is the whole file's length (11 characters of the first line, 1 newline, 10 for
            // val b = a( ), so the caret sits just after the open parenthesis.
            val completion = TaskAiRawCompletionFeatureBase(client, task, JVMLanguageProvider).execute(kotlin, 22)
            assertContains(completion.toString(), "code-one-line-kt-complete: A.kt, fun a() = 1\nval b = a(")
            // Offset 20 falls inside the function keyword, since the doc comment and its newline
            // take the first 13 characters.
            val result = TestGenerationFeature(client.tasks()).generate(JVMDocumentProvider, JVMLanguageProvider, JavaScriptPsiParsingContextProvider, js, 20)
            // kotlin.test's assertTrue carries a contract, so once it passes, result is smart-cast
            // to Result.Ok and the next line can read value; the message prints the failing
            // result.
            assertTrue(result is Result.Ok, "$result")
            assertContains(result.value.toList().joinToString(""),
                """code-generate-tests: {"language":"JavaScript","elementName":"sum","elementSourceCode":"function sum(a, b) {\n  return a + b\n}"}""")
        }
    }
}
