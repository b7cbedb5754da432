/*
 * Checks how completion parameters share a token budget among the file path, prefix, suffix and
 * context items, and that two code-conversion parameter types survive a JSON round trip. A fake
 * encoder makes each character one token, so every expected string can be worked out by counting
 * characters.
 */
package ai.grazie.code.features.completion

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.completion.tasks.prepareCompleteJetParams
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.model.jet.Context
import ai.grazie.model.nlp.encoder.TextEncoder
import ai.grazie.model.task.library.code.CodeConvertFileLangTask
import ai.grazie.model.task.library.code.CodeConvertSnippetLangTask
import ai.grazie.model.task.library.v2.code.completion.CodeOneLineKotlinCompleteTask.Schema
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals

class TaskParametersTest {
    /** One token a character. */
    private val encoder = object : TextEncoder {
        // Each character maps to its char code, so a text's token count equals its length.
        override fun encodeAsIds(text: String, addSpecialTokens: Boolean) = text.map { it.code }
        override fun encodeAsTokens(text: String) = text.map { it.toString() }
        override fun decodeFromTokens(tokens: List<String>) = tokens.joinToString("")
    }
    /**
     * With the caret at offset 6 below, this content splits into prefix "abcdef" and suffix "XYZ".
     */
    private val file = Files.createTempFile("A", ".kt").apply { writeText("abcdefXYZ") }
    private fun context(path: String, content: String) = CollectedContext(Path.of(path), content, "x", ContextType("t", "T"))

    /**
     * The path mapper turns the random temp file name into "A.kt", so the path always costs 4
     * tokens.
     */
    private suspend fun params(tokenLimit: Int) = prepareCompleteJetParams(
        JVMDocumentProvider, encoder, file, 6,
        flowOf(context("B.kt", "bb"), context("Longer.kt", "c"), context("D", "d")),
        Schema.prefix, Schema.suffix, Schema.filepath, Schema.context, tokenLimit,
    ) { if (it == file) "A.kt" else it.toString() }!!

    @Test
    fun `the token budget goes to the path, the prefix's end, the suffix's start, then to whole context items that fit`() = runBlocking<Unit> {
        // 22 tokens cover path 4, prefix 6 and suffix 3 (13), and leave 9 for context.
        val full = params(22)
        assertEquals("abcdef" to "XYZ", full.attributes[Schema.prefix.key()]?.display to full.attributes[Schema.suffix.key()]?.display)
        val items = Json.decodeFromString(Context.serializer(), full.attributes[Schema.context.key()]!!.display).items
        // The kept items come back as D before B.kt, and Longer.kt is left out.
        assertEquals(listOf("D" to "d", "B.kt" to "bb"), items.map { it.filepath to it.content })
        // 8 tokens minus the 4-token path leaves 4, which go to the end of the prefix ("cdef"), so
        // the suffix gets none.
        val short = params(8)
        assertEquals("cdef" to "", short.attributes[Schema.prefix.key()]?.display to short.attributes[Schema.suffix.key()]?.display)
        assertEquals("A.kt", short.attributes[Schema.filepath.key()]?.display)
    }

    @Suppress("DEPRECATION")
    @Test
    fun `the conversion tasks' params decode back into params through their own serializers`() {
        // Each Params value is encoded and decoded with the same serializer, so the fields must
        // round-trip unchanged.
        val fileParams = CodeConvertFileLangTask.LLM.IJ.Slow.Params.serializer()
        val decodedFile = Json.decodeFromString(fileParams, Json.encodeToString(fileParams, CodeConvertFileLangTask.LLM.IJ.Slow.Params("java", "kotlin", "class A")))
        assertEquals(listOf("java", "kotlin", "class A"), listOf(decodedFile.sourceLang, decodedFile.targetLang, decodedFile.file))
        val snippetParams = CodeConvertSnippetLangTask.LLM.IJ.Slow.Params.serializer()
        val decodedSnippet = Json.decodeFromString(snippetParams, Json.encodeToString(snippetParams, CodeConvertSnippetLangTask.LLM.IJ.Slow.Params("kotlin", "java", "val a = 1")))
        assertEquals("val a = 1", decodedSnippet.snippet)
    }
}
