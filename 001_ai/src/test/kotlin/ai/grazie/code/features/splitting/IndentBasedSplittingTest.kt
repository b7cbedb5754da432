/*
 * Exercises the indent-based splitter on a five-line Ruby snippet whose indentation goes 0, 2, 4,
 * 2, 0. It checks where each `SplittingStrategy` starts its cuts and how
 * `SplittingEndStrategy.CurrentLine` keeps a cut on one line. It also checks that splitting a
 * directory and passing the result to `writeSplits` yields one JSON object per split, whose
 * prefix, middle and suffix rebuild the file.
 */
package ai.grazie.code.features.splitting

import ai.grazie.code.features.cli.IndentBasedSplitter
import ai.grazie.code.features.cli.indentBasedSplittingStrategies
import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.writeSplits
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.Language
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.nio.file.Files
import kotlin.io.path.readLines
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class IndentBasedSplittingTest {
    /**
     * `if` sits at offset 11, after `def f(x)\n` (9 chars) and two spaces of indentation.
     */
    private val text = "def f(x)\n  if x > 0\n    puts x\n  end\nend\n"

    /**
     * Builds a single-strategy file configuration with the end strategy defaulting to `All`.
     */
    private fun configuration(strategy: SplittingStrategy, end: SplittingEndStrategy = SplittingEndStrategy.All) =
        SplittingConfiguration.File(listOf(strategy), splitsPerFile = -1, seed = 1, endStrategy = end, emptyMiddleProbability = 0.0)

    @Test
    fun `each strategy cuts where it says`() {
        val lines = IndentBasedSplitter.createAllCuts(text, configuration(SplittingStrategy.LineBeginning))
        // A line-beginning cut starts at offset 0 or right after a space or newline, so it lands
        // on the first character after the indentation.
        assertTrue(lines.isNotEmpty() && lines.all { it.start == 0 || text[it.start - 1] == ' ' || text[it.start - 1] == '\n' })
        val block = IndentBasedSplitter.createAllCuts(text, configuration(SplittingStrategy.BlockBeginning))
        // The block cut at `if` runs through the deeper `puts x` line and the closing `end` at the
        // same indent. It stops before that line's newline. `single` also requires that exactly
        // one block cut starts at `if`.
        assertEquals("if x > 0\n    puts x\n  end", block.single { it.start == text.indexOf("if") }.let { text.substring(it.start, it.endExclusive) })
        val middles = IndentBasedSplitter.createAllCuts(text, configuration(SplittingStrategy.MiddleOfLine))
        // Middle-of-line cuts always follow a space inside a line, and each carries its own
        // strategy as its type.
        assertTrue(middles.isNotEmpty() && middles.all { text[it.start - 1] == ' ' && it.type == SplittingStrategy.MiddleOfLine })
        val tokens = IndentBasedSplitter.createAllCuts(text, configuration(SplittingStrategy.MiddleOfToken))
        // A middle-of-token cut has a non-whitespace character on both sides, so it falls inside a
        // word such as `def` or `puts`.
        assertTrue(tokens.all { !text[it.start - 1].isWhitespace() && !text[it.start].isWhitespace() })
    }

    @Test
    fun `end strategies limit where middles end`() {
        // `isAllowedWith` is checked in both directions: `CurrentLine` fits under `All`, while
        // `Block` does not fit under `CurrentLine`.
        assertTrue(SplittingEndStrategy.CurrentLine.isAllowedWith(SplittingEndStrategy.All))
        assertTrue(!SplittingEndStrategy.Block.isAllowedWith(SplittingEndStrategy.CurrentLine))
        val cuts = IndentBasedSplitter.createAllCuts(text, configuration(SplittingStrategy.LineBeginning, SplittingEndStrategy.CurrentLine))
        // With `CurrentLine`, no cut's text contains a newline, so each middle ends on the line
        // where it starts.
        assertTrue(cuts.all { '\n' !in text.substring(it.start, it.endExclusive) })
    }

    @Test
    fun `splits of a directory are written as one json line each`() {
        val dir = Files.createTempDirectory("split")
        dir.resolve("a.rb").writeText(text)
        val out = dir.resolve("out/splits.jsonl")
        // All indent-based strategies are offered, and `splitsPerFile = 2` gives exactly two
        // output lines for the single Ruby file.
        val configuration = SplittingConfiguration(LanguageSet.of(Language.Ruby), dir, out, indentBasedSplittingStrategies().toList(), splitsPerFile = 2, seed = 3)
        writeSplits(IndentBasedSplitter.splitDirectory(configuration), configuration)
        val lines = out.readLines()
        assertEquals(2, lines.size)
        val line = Json.parseToJsonElement(lines.first()).jsonObject
        assertEquals("a.rb", line["path"]!!.jsonPrimitive.content)
        // Joining prefix, middle and suffix in that order must reproduce the whole file text.
        assertEquals(text, listOf("prefix", "middle", "suffix").joinToString("") { line[it]!!.jsonPrimitive.content })
        val engine = line["code-engine"]!!.jsonObject
        assertEquals("Ruby", engine["language"]!!.jsonPrimitive.content)
        // Alongside the language, the `code-engine` object records the cut type, the end type and
        // a version key.
        assertTrue(engine.keys.containsAll(listOf("type", "end-type", "ce-version")))
    }
}
