/*
 * Runs the built program jar as a separate java process against a tiny Kotlin project in a
 * temporary directory, and checks exit codes, standard output, standard error and the files
 * written. Each test makes its inputs under one shared work directory, calls run with the
 * command's arguments, then parses the JSONL written with kotlinx.serialization. The first test
 * chains its steps: the split file made early feeds split-processing, context collection and
 * prettify-jsonl later, so the steps must stay in this order. The second test starts the restore
 * entry point instead of the CLI's main one.
 */
package ai.grazie.code.features.cli

import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import kotlin.io.path.absolutePathString
import kotlin.io.path.createDirectories
import kotlin.io.path.exists
import kotlin.io.path.readLines
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Runs the commands of the program jar (built in `package`) on a small Kotlin project. */
class CodeEngineIT {
    /**
     * Resolved against the directory the tests run from, so the jar must already be built there
     * when these tests start.
     */
    private val jar = Path.of("target/code-engine.jar").toAbsolutePath()
    /**
     * Made real, with symlinks resolved, once per test instance; every project, output and restore
     * path below hangs off it, including the absolute path the repo-map Node assertion expects.
     */
    private val work = Files.createTempDirectory("code-engine").toRealPath()

    /**
     * Exit code plus the whole standard output and standard error of one finished process.
     */
    private class Run(val code: Int, val out: String, val err: String)

    /**
     * Starts the jar with the given main class, the CLI's MainKt when null, in the work directory.
     * It writes input to standard input and closes it, so a program reading commands sees end of
     * input after them. Output is read to its end before the error stream, and the process must
     * then exit within five minutes or the assertion fails.
     */
    private fun run(vararg args: String, mainClass: String? = null, input: String = ""): Run {
        val command = listOf("java", "-cp", jar.absolutePathString(), mainClass ?: "ai.grazie.code.features.cli.MainKt") + args
        val process = ProcessBuilder(command).directory(work.toFile()).start()
        process.outputStream.use { it.write(input.toByteArray()) }
        val out = process.inputStream.bufferedReader().readText()
        val err = process.errorStream.bufferedReader().readText()
        assertTrue(process.waitFor(5, TimeUnit.MINUTES))
        return Run(process.exitValue(), out, err)
    }

    /**
     * Writes two files of package app, where Main.kt calls format from Util.kt, and returns the
     * project root rather than its src/app folder.
     */
    private fun project(): Path = work.resolve("project/src/app").createDirectories().let { src ->
        src.resolve("Util.kt").writeText("package app\n\nfun format(s: String): String {\n    val t = s.trim()\n    return t.uppercase()\n}\n")
        src.resolve("Main.kt").writeText("package app\n\nfun main() {\n    val x = format(\" a \")\n    println(x)\n}\n")
        work.resolve("project")
    }

    @Test
    fun `the program's commands split, collect context, build the index, list, prettify and report their version`() {
        val project = project()
        // This version string is also expected later in each split line's ce-version field.
        assertEquals("1.0.0", run("version").out.trim())
        assertContains(run("splitting-strategies").out, "Kotlin: line-beginning, block-beginning")
        assertContains(run("context-collection-strategies").out, "  PackagePublicDeclarations: ")

        val splits = work.resolve("out/splits.jsonl")
        // Splits the project's Kotlin files at line beginnings with a fixed seed; the test accepts
        // between one and six output lines.
        assertEquals(0, run("kotlin", "split", "-i", "$project", "-o", "$splits", "-s", "line-beginning", "--seed", "1", "-n", "3").code)
        val lines = splits.readLines().map { Json.parseToJsonElement(it).jsonObject }
        assertTrue(lines.size in 1..6, "$lines")
        assertTrue(lines.all { it["path"]!!.jsonPrimitive.content.startsWith("src/app/") && "prefix" in it && "middle" in it && "suffix" in it })
        // Only the first line's code-engine metadata is checked: strategy name, language and the
        // version reported by the version command.
        val payload = lines.first()["code-engine"]!!.jsonObject
        assertEquals(listOf("line-beginning", "Kotlin", "1.0.0"), listOf("type", "language", "ce-version").map { payload[it]!!.jsonPrimitive.content })

        // Adds one Java, one Python and one shell file beside the Kotlin ones; each language
        // command must pick only its own files, since every line it writes has to name that
        // language.
        project.resolve("src/app/B.java").writeText("class B {\n    int f(int x) {\n        return x + 1;\n    }\n}\n")
        project.resolve("src/app/m.py").writeText("def f(x):\n    y = x + 1\n    return y\n")
        project.resolve("src/app/run.sh").writeText("if true; then\n    echo a\nfi\n")
        for ((language, name) in listOf("java" to "Java", "python" to "Python", "shell" to "Shell")) {
            val out = work.resolve("out/$language.jsonl")
            assertEquals(0, run(language, "split", "-i", "$project", "-o", "$out", "-s", "line-beginning", "--seed", "1").code)
            assertTrue(out.readLines().isNotEmpty() && out.readLines().all { "\"language\":\"$name\"" in it }, out.readText())
        }

        val processed = work.resolve("processed")
        // Reads the directory holding splits.jsonl and writes a file of the same name under
        // processed; by now that directory also holds the java, python and shell outputs.
        assertEquals(0, run("kotlin", "split-processing", "-i", "${splits.parent}", "-o", "$processed", "-s", "kotlin-keep", "-f", "1.0").code)
        val kept = processed.resolve("splits.jsonl").readLines().map { Json.parseToJsonElement(it).jsonObject["code-engine"]!!.jsonObject }
        // kotlin-keep must drop no split: the count matches the original split file, and every
        // line records the step's name.
        assertEquals(lines.size, kept.size)
        assertTrue(kept.all { it["postprocessing"]!!.jsonPrimitive.content == "kotlin-keep" }, "$kept")

        val contexts = work.resolve("out/contexts.jsonl")
        assertEquals(0, run("kotlin", "context", "-i", "$project", "--splits", "$splits", "-o", "$contexts", "-s", "PackagePublicDeclarations").code)
        // One context line is expected per split line.
        assertEquals(lines.size, contexts.readLines().size)
        val single = work.resolve("out/single.jsonl")
        val main = project.resolve("src/app/Main.kt")
        // -p names the file whose context is wanted; the only other file in package app is
        // Util.kt.
        assertEquals(0, run("kotlin", "single-context", "-i", "$project", "-o", "$single", "-s", "PackagePublicDeclarations", "-p", "$main", "-c", "40").code)
        // The process's first request, timed from its start: the declarations of the package's other file.
        val context = Json.parseToJsonElement(single.readLines().single()).jsonObject["contexts"]!!.jsonArray.single().jsonObject
        assertEquals("src/app/Util.kt", context["file"]!!.jsonPrimitive.content)
        assertContains(context["content"]!!.jsonPrimitive.content, "fun format(s: String): String")

        val index = work.resolve("out/index")
        // The project's one package, app, must appear in the written index.
        assertEquals(0, run("kotlin", "build-index", "-i", "$project", "-o", "$index").code)
        assertContains(index.readText(), "app")

        // The eval command takes the project and the personalization text; the file defining
        // format must be printed with its absolute path.
        assertContains(run("repomap-on-references-eval", "$project", "format").out, "Node: $project/src/app/Util.kt")
        // The interactive command reads nodes, then exit, from standard input, so it finishes
        // instead of waiting for more.
        assertContains(run("repomap-on-imports", "$project", input = "nodes\nexit\n").out, "=== Graph Visualization ===")
        // Pretty printing puts each field of a JSONL object on its own line, indented four spaces.
        assertContains(run("prettify-jsonl", "$splits").out, "\n    \"path\": \"src/app/")
        // Leaving out -o must fail with a nonzero exit and name the missing option on standard
        // error.
        val missing = run("kotlin", "split", "-i", "$project")
        assertTrue(missing.code != 0 && missing.err.contains("missing option --output-file"), missing.err)
    }

    @Test
    fun `the restore main writes each file of the JSONL, skipping one that exists`() {
        // An existing file with known text shows whether restoring overwrites it.
        val root = work.resolve("restored").createDirectories()
        root.resolve("kept.txt").writeText("mine")
        val jsonl = work.resolve("files.jsonl")
        // Two JSON lines, each a path relative to the restore root plus its content; the first
        // needs the directory a created.
        jsonl.writeText("{\"path\": \"a/b.txt\", \"content\": \"new\"}\n{\"path\": \"kept.txt\", \"content\": \"theirs\"}\n")
        val result = run("$root", "$jsonl", mainClass = "ai.grazie.code.features.cli.RestoreProjectByJsonlKt")
        // Skipping an existing file is only a warning, so the exit code stays zero.
        assertEquals(0, result.code, result.err)
        assertEquals("new", root.resolve("a/b.txt").readText())
        assertEquals("mine", root.resolve("kept.txt").readText())
        assertContains(result.out, "WARN: kept.txt already exists, skipping")
        assertTrue(root.resolve("a").exists())
    }
}
