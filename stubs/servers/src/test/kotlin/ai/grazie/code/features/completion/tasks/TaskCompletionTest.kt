package ai.grazie.code.features.completion.tasks

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.code.features.completion.tasks.kotlin.KotlinAiOneLineCompletionTask
import ai.grazie.code.features.kotlin.test.generation.KotlinPsiParsingContextProvider
import ai.grazie.code.features.test.generation.TestGenerationFeature
import ai.grazie.code.features.test.generation.result.Result
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.StarCoderLoader
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import stubs.servers.GatewayStandIn
import java.nio.file.Files
import kotlin.io.path.writeText
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue

class TaskCompletionTest {
    private val gateway = GatewayStandIn()
    private val client = SuspendableAPIGatewayClient(gateway.url, GrazieKtorHTTPClient.Client.default)

    @AfterTest
    fun stop() = gateway.close()

    @Test
    fun `a raw completion sends the file's prefix, suffix and relative path to the task and returns its streamed text`() = runBlocking<Unit> {
        val root = Files.createTempDirectory("tc").toRealPath()
        val file = root.resolve("Main.kt").apply { writeText("fun main() {\n    println(1)\n}\n") }
        val task = KotlinAiOneLineCompletionTask(JVMDocumentProvider, JVMWorkspaceProvider(setOf(root)), JVMFileSystemProvider.Select, StarCoderTextEncoder.load(StarCoderLoader))
        val feature = TaskAiRawCompletionFeatureBase(client, task, JVMLanguageProvider)
        val answer = feature.execute(file, 17)!!
        assertEquals("code-one-line-kt-complete: ", answer.substringBefore("Main.kt"))
        assertEquals(setOf("Main.kt", "fun main() {\n    ", "{\"items\":[]}", "println(1)\n}\n"), answer.substringAfter(": ").split(", ").toSet())
        assertNull(feature.execute(Files.createTempFile("outside", ".kt"), 0))
    }

    @Test
    @Suppress("DEPRECATION")
    fun `test generation sends the top-level declaration at the caret with its source code to the task and streams its answer`() = runBlocking<Unit> {
        val file = Files.createTempFile("gen", ".kt").apply { writeText("class Calc {\n    fun add(a: Int, b: Int): Int {\n        return a + b\n    }\n}\n") }
        val result = TestGenerationFeature(client.tasks())
            .generate(JVMDocumentProvider, JVMLanguageProvider, KotlinPsiParsingContextProvider, file, 30, testingFramework = "JUnit5")
        val answer = assertIs<Result.Ok<kotlinx.coroutines.flow.Flow<String>>>(result).value.toList().joinToString("")
        assertTrue(answer.startsWith("code-generate-tests: "), answer)
        assertTrue("\"elementName\":\"Calc\"" in answer && "return a + b" in answer && "JUnit5" in answer, answer)
    }
}
