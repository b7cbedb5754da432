/*
 * Runs the Java and Kotlin splitters over the same summing method, written once in each language.
 * For block, line, middle-of-line and middle-of-token cuts it checks where each cut starts, judged
 * by the text between the preceding newline and the cut. A source holding only comments must be
 * rejected with `IllegalArgumentException`.
 */
package ai.grazie.code.features.splitting

import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.TextSplitter
import ai.grazie.code.features.java.cli.completion.splitting.JavaSplitter
import ai.grazie.code.features.kotlin.cli.completion.splitting.KotlinSplitter
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class JvmSplittingTest {
    private val java = "class A {\n    int sum(int x) {\n        int s = 0;\n        for (int i = 0; i < x; i++) {\n            s += i;\n        }\n        return s;\n    }\n}\n"
    private val kotlin = "class A {\n    fun sum(x: Int): Int {\n        var s = 0\n        for (i in 0 until x) {\n            s += i\n        }\n        return s\n    }\n}\n"

    /**
     * Every call uses the `All` end strategy, seed 7 and no forced empty middles, so only the
     * strategy varies between calls.
     */
    private fun cuts(splitter: TextSplitter, text: String, strategy: SplittingStrategy) = splitter.createAllCuts(
        text, SplittingConfiguration.File(listOf(strategy), splitsPerFile = -1, seed = 7, endStrategy = SplittingEndStrategy.All, emptyMiddleProbability = 0.0),
    )

    @Test
    fun `java and kotlin cut points land where each strategy says`() {
        for ((splitter, text) in listOf(JavaSplitter to java, KotlinSplitter to kotlin)) {
            val block = cuts(splitter, text, SplittingStrategy.BlockBeginning)
            // Some block cut must start at the loop body statement, which ends with a semicolon
            // only in the Java text.
            assertTrue(block.any { text.substring(it.start, it.endExclusive).startsWith(if (splitter == JavaSplitter) "s += i;" else "s += i") }, "$splitter block")
            val lines = cuts(splitter, text, SplittingStrategy.LineBeginning)
            // `lastIndexOf('\n', start - 1) + 1` is the start of the cut's line, or 0 when no
            // newline precedes it. A blank stretch up to the cut means the cut sits right after
            // the indentation: for `        int s = 0;` that is eight spaces.
            assertTrue(lines.isNotEmpty() && lines.all { text.substring(text.lastIndexOf('\n', it.start - 1) + 1, it.start).isBlank() }, "$splitter lines")
            val middles = cuts(splitter, text, SplittingStrategy.MiddleOfLine)
            // Middle-of-line cuts need some non-blank text earlier on the same line.
            assertTrue(middles.isNotEmpty() && middles.all { text.substring(text.lastIndexOf('\n', it.start - 1) + 1, it.start).isNotBlank() }, "$splitter middles")
            val tokens = cuts(splitter, text, SplittingStrategy.MiddleOfToken)
            assertTrue(tokens.isNotEmpty() && tokens.all { !text[it.start - 1].isWhitespace() && !text[it.start].isWhitespace() }, "$splitter tokens")
            // All middle-of-token cuts are typed `MiddleOfToken`, with no other type mixed in.
            assertEquals(setOf(SplittingStrategy.MiddleOfToken), tokens.map { it.type }.toSet())
        }
    }

    @Test
    fun `files holding only comments are rejected`() {
        // Both comment forms are present and nothing else, so the splitter finds no code to cut.
        assertFailsWith<IllegalArgumentException> { cuts(JavaSplitter, "// nothing here\n/* at all */\n", SplittingStrategy.LineBeginning) }
    }
}
