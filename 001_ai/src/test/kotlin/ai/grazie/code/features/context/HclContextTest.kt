/*
 * Checks that the single HCL strategy returns, from the other .tf files in the current file's
 * directory, only the variable and locals blocks, each cut at its matching closing brace and
 * joined by a newline. vars.tf puts a } inside a string and another in a # comment, and has a
 * locals attribute inside a resource block. So brace matching must skip strings and comments, and
 * that attribute must not count as a block; notes.md and sub/other.tf must be ignored.
 */
package ai.grazie.code.features.context

import ai.grazie.code.features.common.completion.context.strategy.contexts
import ai.grazie.code.features.hcl.completion.context.hclContextCollectionStrategies
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import java.nio.file.Files
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals

class HclContextTest {
    @Test
    fun `the variable and locals blocks of the sibling HCL files are the context, whole to their closing brace`() = runBlocking<Unit> {
        val root = Files.createTempDirectory("hcl").toRealPath()
        val main = root.resolve("main.tf").apply { writeText("locals { own = 1 }\nresource \"x\" \"y\" {\n  a = var.region\n}\n") }
        root.resolve("vars.tf").writeText(
            "variable \"region\" {\n  default = \"eu-}\" # a } in a comment\n  validation {\n    condition = true\n  }\n}\n\n" +
                "resource \"a\" \"b\" {\n  locals = 2\n}\nlocals {\n  name = \"n\"\n}\n"
        )
        root.resolve("notes.md").writeText("variable \"x\" {}\n")
        root.resolve("sub").createDirectories().resolve("other.tf").writeText("variable \"far\" {}\n")
        val strategy = hclContextCollectionStrategies(root).single()
        assertEquals("DirectoryVariablesAndLocals", strategy.name)
        val contexts = strategy.contexts(main, 0).toList()
        // The blank line and the resource block between the two blocks are dropped, and the last
        // block keeps no trailing newline.
        assertEquals(
            listOf(
                "vars.tf" to "variable \"region\" {\n  default = \"eu-}\" # a } in a comment\n  validation {\n    condition = true\n  }\n}\n" +
                    "locals {\n  name = \"n\"\n}",
            ),
            contexts.map { it.path.fileName.toString() to it.content },
        )
    }
}
