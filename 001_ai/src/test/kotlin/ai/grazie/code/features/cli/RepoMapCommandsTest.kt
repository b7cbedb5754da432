/*
 * Runs the repo-map commands in this process on a small project where a Kotlin file in app imports
 * one in lib, feeding their interactive commands through a swapped System.in and capturing
 * System.out. run replaces both streams, parses the arguments, restores the streams in finally and
 * returns the printed text, so anything else printed during the call lands in that text too.
 */
package ai.grazie.code.features.cli

import com.github.ajalt.clikt.core.CliktCommand
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertTrue

class RepoMapCommandsTest {
    private fun project(): Path = Files.createTempDirectory("project").toRealPath().also { root ->
        root.resolve("src/lib").createDirectories()
        root.resolve("src/app").createDirectories()
        root.resolve("src/lib/Util.kt").writeText("package lib\n\nfun format(s: String) = s.trim()\n")
        // The import of lib.format gives the graph its edge into Util.kt; b.js is a JavaScript
        // file beside it.
        root.resolve("src/app/A.kt").writeText("package app\n\nimport lib.format\n\nfun a() = format(\" a \")\n")
        root.resolve("src/app/b.js").writeText("function helper() {}\nhelper()\n")
    }

    private fun run(command: CliktCommand, args: List<String>, input: String): String {
        val out = ByteArrayOutputStream()
        val (stdin, stdout) = System.`in` to System.out
        System.setIn(ByteArrayInputStream(input.toByteArray()))
        // Autoflush pushes each printed line into the buffer as it is written.
        System.setOut(PrintStream(out, true))
        try {
            command.parse(args)
        } finally {
            // Restored even when parse throws, so a failing command does not leave later code with
            // the swapped streams.
            System.setIn(stdin)
            System.setOut(stdout)
        }
        return out.toString()
    }

    @Test
    fun `the repo map commands answer the commands read from standard input, and the eval command prints the files for the tags`() {
        val root = project()
        // The second nodes comes after exit and must not be answered.
        val onImports = run(RepoMapOnImportsCommand(), listOf(root.toString()), "nodes\nmost-important ${root.resolve("src/lib")}\nexit\nnodes\n")
        assertContains(onImports, "Usage:")
        // The text after the header splits at the separator line into the ranked node list and the
        // answer to most-important for src/lib.
        val (graph, mostImportant) = onImports.substringAfter("=== Graph Visualization ===").split("================================")
        assertTrue(graph.lines()[1].contains("src/lib/Util.kt (PageRank"), graph)
        assertTrue(mostImportant.trim().contains("src/lib/Util.kt") && !mostImportant.contains("A.kt"), mostImportant)
        assertTrue(onImports.split("=== Graph Visualization ===").size == 2, "input after exit is not read")

        val onReferences = run(RepoMapOnAllReferencesCommand(), listOf(root.toString()), "nodes-edges\nexit\n")
        // Edge lines start with an arrow, and at least one must point to Util.kt.
        assertTrue(onReferences.lines().any { it.trim().startsWith("->") && it.contains("src/lib/Util.kt") }, onReferences)

        // Eval takes the root and the personalization text and reads no input.
        val eval = run(RepoMapOnAllReferencesEvalCommand(), listOf(root.toString(), "format"), "")
        assertContains(eval, "Top 10 most relevant files to the personalization \"format\"")
        assertTrue(eval.substringAfter("=== Graph Visualization ===").lines()[1].contains("src/lib/Util.kt"), eval)
    }
}
