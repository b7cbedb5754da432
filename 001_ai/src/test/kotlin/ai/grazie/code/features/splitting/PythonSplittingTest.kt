/*
 * Tests the grammar-based Python splitter on a sample with a docstring, a trailing comment, an
 * if/else chain and a call spanning two lines. For each strategy and end strategy it checks the
 * text of the resulting middles. It also checks that `createCuts` yields nothing for source that
 * fails to parse. A second test runs `split` for Jupyter over two notebooks: only the Python one
 * produces JSON lines, with cells divided into prefix cells, the cut cell and suffix cells.
 */
package ai.grazie.code.features.splitting

import ai.grazie.code.features.cli.split
import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.python.cli.completion.splitting.PythonGrammarBasedSplitter
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageSet
import java.nio.file.Files
import kotlin.io.path.readLines
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class PythonSplittingTest {
    /**
     * The sample holds a class with a docstring and a commented assignment, an `if`/`else` inside
     * `add`, and a `main` whose `Counter(` call continues onto the next line.
     */
    private val python = "import os\n\n\nclass Counter(Base):\n    \"\"\"Counts.\"\"\"\n\n    def __init__(self, start=0):\n        self.n = start  # first\n\n" +
        "    def add(self, k):\n        if k > 0:\n            self.n += k\n        else:\n            raise ValueError(k)\n        return self.n\n\n\ndef main():\n    c = Counter(\n        1)\n    print(c.add(2))\n"

    /**
     * Returns each cut as its middle text rather than as offsets, so the assertions compare
     * strings.
     */
    private fun cuts(strategy: SplittingStrategy, endStrategy: SplittingEndStrategy = SplittingEndStrategy.All) = PythonGrammarBasedSplitter().createAllCuts(
        python, SplittingConfiguration.File(listOf(strategy), splitsPerFile = -1, seed = 7, endStrategy = endStrategy, emptyMiddleProbability = 0.0),
    ).map { python.substring(it.start, it.endExclusive) }

    @Test
    fun `python cut points land where each strategy says`() {
        val blocks = cuts(SplittingStrategy.BlockBeginning)
        // A block starting at `def add` ends at `return self.n`, with no trailing blank lines.
        assertTrue("def add(self, k):\n        if k > 0:\n            self.n += k\n        else:\n            raise ValueError(k)\n        return self.n" in blocks, "class body after __init__: $blocks")
        // A block opened inside the `if` body runs through the `else` branch and stops before the
        // following `return`.
        assertTrue("self.n += k\n        else:\n            raise ValueError(k)" in blocks, "if body to the end of the chain: $blocks")
        assertTrue("c = Counter(\n        1)\n    print(c.add(2))" in blocks, "function body: $blocks")
        val lines = cuts(SplittingStrategy.LineBeginning, SplittingEndStrategy.CurrentLine)
        // With `CurrentLine`, the first line of the split call is cut alone as `c = Counter(`. No
        // line cut falls in the docstring or starts at a comment.
        assertTrue("return self.n" in lines && "c = Counter(" in lines && lines.none { "Counts" in it || it.startsWith("#") }, "$lines")
        val middles = cuts(SplittingStrategy.MiddleOfLine, SplittingEndStrategy.CurrentLine)
        // Every middle lies within one source line without starting at that line's first non-blank
        // character.
        assertTrue(middles.isNotEmpty() && middles.all { middle -> python.lines().any { it.contains(middle) && !it.trimStart().startsWith(middle) } }, "$middles")
        val tokens = cuts(SplittingStrategy.MiddleOfToken, SplittingEndStrategy.CurrentLine)
        assertTrue(tokens.isNotEmpty() && tokens.none { it.first().isWhitespace() }, "$tokens")
        val randomLines = cuts(SplittingStrategy.LineBeginning, SplittingEndStrategy.RandomLine)
        // `RandomLine` lets some middles span several lines, yet none ends right after a
        // block-opening colon.
        assertTrue(randomLines.any { it.lines().size > 1 } && randomLines.none { it.endsWith(":") }, "$randomLines")
        // `def f(:` does not parse, and the splitter returns an empty list instead of throwing.
        assertEquals(emptyList(), PythonGrammarBasedSplitter().createCuts("def f(:\n  pass\n", SplittingStrategy.LineBeginning, false, kotlin.random.Random(1), 10))
    }

    @Test
    fun `a python notebook splits into prefix cells, the cut cell and suffix cells, a notebook in another language gives nothing`() {
        val dir = Files.createTempDirectory("notebooks")
        // The cells are a markdown cell, a code cell whose source is a list of two lines, and a
        // code cell whose source is a plain string and has outputs.
        val cells = """[{"cell_type": "markdown", "source": ["# Title"]}, {"cell_type": "code", "source": ["x = 1\n", "y = x + 1\n"], "outputs": []},
            {"cell_type": "code", "source": "print(y)\n", "outputs": [{"text": "2"}]}]"""
        dir.resolve("a.ipynb").writeText("""{"cells": $cells, "metadata": {"kernelspec": {"name": "python3", "language": "python"}}}""")
        // Same cells, but this notebook's kernelspec and `language_info` name R, so `split` is
        // expected to write nothing for it.
        dir.resolve("b.ipynb").writeText("""{"cells": $cells, "metadata": {"kernelspec": {"name": "ir", "language": "R"}, "language_info": {"name": "R"}}}""")
        val output = dir.resolve("out/splits.jsonl")
        split(Language.Jupyter, SplittingConfiguration(LanguageSet.of(Language.Jupyter), dir, output, listOf(SplittingStrategy.LineBeginning), seed = 1,
            endStrategy = SplittingEndStrategy.CurrentLine, splitsPerFile = -1))
        val lines = output.readLines().map { Json.parseToJsonElement(it).jsonObject }
        assertEquals(setOf("a.ipynb"), lines.map { it["path"]!!.jsonPrimitive.content }.toSet())
        // Picks the split whose cut cell has the middle `y = x + 1`, which is the second line of
        // the first code cell, with no newline under `CurrentLine`.
        val second = lines.single { it["middle"]!!.jsonArray.single().jsonObject["middle"]!!.jsonPrimitive.content == "y = x + 1" }
        assertEquals(listOf("markdown"), second["prefix"]!!.jsonArray.map { it.jsonObject["cell-type"]!!.jsonPrimitive.content })
        // The cut cell's own prefix holds the lines before the cut within that cell.
        assertEquals("x = 1\n", second["middle"]!!.jsonArray.single().jsonObject["prefix"]!!.jsonPrimitive.content)
        // Outputs of the suffix cell are stored as a compact JSON string, not as a nested array.
        assertEquals("""[{"text":"2"}]""", second["suffix"]!!.jsonArray.single().jsonObject["outputs"]!!.jsonPrimitive.content)
        assertEquals("line-beginning", second["code-engine"]!!.jsonObject["type"]!!.jsonPrimitive.content)
    }
}
