/*
 * Checks two renderers. A tool descriptor is rendered as Markdown, and a text file entry is read
 * with line limits and rendered as XML inside a folder.
 */
package ai.jetbrains.code.prompt.concepts

import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.prompt.markdown.markdown
import ai.grazie.code.prompt.xml.xml
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.prompt.entry
import ai.jetbrains.code.prompt.concepts.tool.prompt.tool
import kotlinx.coroutines.runBlocking
import java.nio.file.Files
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class RenderersTest {
    @Test
    fun `a tool renders its parameters as markdown`() {
        // query is a list of strings, rendered as "array of string"; limit is an integer.
        val tool = ToolDescriptor(
            "search", "Finds files.",
            requiredParameters = listOf(ToolParameterDescriptor("query", "what to find", ToolParameterType.List(ToolParameterType.String))),
            optionalParameters = listOf(ToolParameterDescriptor("limit", "at most", ToolParameterType.Integer)),
        )
        // The expected Markdown has the name as a level-3 heading and one level-4 section per
        // parameter group, with a blank line between blocks and no trailing newline.
        assertEquals(
            "### search\nFinds files.\n\n#### Required Parameters\n**query** (array of string): what to find\n\n#### Optional Parameters\n**limit** (integer): at most",
            markdown { tool(tool) },
        )
    }

    @Test
    fun `a text file entry keeps the asked lines, marks truncation and renders as xml`() = runBlocking<Unit> {
        val dir = Files.createTempDirectory("entry")
        val file = dir.resolve("a.txt").also { it.writeText("one\ntwo\nthree\nfour") }
        // On "one\ntwo\nthree\nfour", skipping 1 line and keeping 2 leaves "two\nthree". "four" is
        // cut off, so the content is marked truncated.
        val entry = FileSystemEntry.ofTextFile(file, JVMFileSystemProvider.ReadOnly, skipLines = 1, topLines = 2)
        assertEquals(FileSystemEntry.File.Content.Text("two\nthree", truncated = true), entry.content)
        val whole = FileSystemEntry.ofTextFile(file, JVMFileSystemProvider.ReadOnly)
        // Without limits the whole file is kept and truncated is false.
        assertEquals(false, (whole.content as FileSystemEntry.File.Content.Text).truncated)
        val folder = FileSystemEntry.Folder(dir.toString(), listOf(entry), hidden = false)
        val rendered = xml { entry(folder) }
        // The file is 18 bytes, shown as "<0.1 KB" with "<" escaped as &lt;. The file is indented
        // two spaces under the folder and its content lines four.
        assertTrue(rendered.startsWith("<folder path=\"$dir\">\n  <file path=\"$file\" content_type=\"text\" size=\"&lt;0.1 KB\" truncated=\"true\">\n    two\n    three\n"), rendered)
    }
}
