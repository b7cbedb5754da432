/*
 * Builds small repositories in temporary directories and checks the repo map in two forms: one
 * built from symbol references across Kotlin, JavaScript and TypeScript, and one built from
 * Kotlin, Java and Python imports. It also checks a personalized page rank and the string
 * similarity measures. The references map comes with an index and a coroutine scope for its
 * workers. The test builds the index, feeds each file, waits for processing, and only then cancels
 * the workers and runs queries. The imports map is built in a single call from a workspace
 * snapshot.
 */
package ai.jetbrains.code.features.repomap

import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.ml.common.strings.DiceSimilarity
import ai.grazie.code.ml.common.strings.EditexSimilarity
import ai.grazie.code.ml.common.strings.JaccardSimilarity
import ai.grazie.code.ml.common.strings.tokenize
import ai.jetbrains.code.features.repomap.cli.buildWorkspaceSnapshot
import ai.jetbrains.code.features.repomap.cli.imports.buildRepoMapOnImports
import ai.jetbrains.code.features.repomap.cli.references.createEmptyIndexAndRepoMapOnAllReferences
import ai.jetbrains.code.features.repomap.completion.context.strategy.SimilarPlacesByRepomapStrategyConfiguration
import ai.jetbrains.code.features.repomap.completion.context.strategy.similarPlacesByRepomapStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.jgrapht.graph.builder.GraphTypeBuilder
import java.nio.file.Files
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds

class RepoMapTest {
    @Test
    fun `a repo map on all references ranks the most used file first, across Kotlin, JavaScript and TypeScript, and finds definitions by fuzzy name`() = runBlocking<Unit> {
        // The temp directory is turned into its real path so that paths built from it can be
        // compared with the paths the map returns.
        val root = Files.createTempDirectory("repomap").toRealPath()
        val src = root.resolve("src").createDirectories()
        // Util.kt defines formatName, which A.kt and B.kt both call. B.kt also calls a() from
        // A.kt, so Util.kt is referenced twice, A.kt once and B.kt never.
        src.resolve("Util.kt").writeText("fun formatName(name: String) = name.trim()\nfun other() = 1\n")
        src.resolve("A.kt").writeText("fun a() = formatName(\" a \")\n")
        src.resolve("B.kt").writeText("fun b() = formatName(\" b \") + a()\n")
        // lib.js defines helper, which app.js calls directly and main.ts calls through
        // util.helper.
        src.resolve("lib.js").writeText("function helper(x) {\n  return x\n}\n")
        src.resolve("app.js").writeText("const r = helper(1)\nconsole.log(r)\n")
        src.resolve("main.ts").writeText("class Greeter {\n  greet(name: string) { return util.helper(name) }\n}\n")
        val workspace = JVMWorkspaceProvider(setOf(root))
        val workers = CoroutineScope(Dispatchers.Default + Job())
        // The index is built over the root before any file is fed to the map, and the wait below
        // allows up to 30 seconds for the workers to finish.
        val (index, map) = createEmptyIndexAndRepoMapOnAllReferences(workspace, workers)
        index.build(root)
        for (file in listOf("Util.kt", "A.kt", "B.kt", "lib.js", "app.js", "main.ts")) map.processFile(src.resolve(file))
        map.waitForAllFilesToBeProcessed(30.seconds)
        workers.cancel()

        assertEquals(listOf("lib.js"), map.getImportantFilesFor(src.resolve("app.js")).map { it.fileName.toString() })
        // The qualified call util.helper still leads to lib.js, the only file defining a helper.
        assertEquals(listOf("lib.js"), map.getImportantFilesFor(src.resolve("main.ts")).map { it.fileName.toString() })
        // A limit of 6 covers every file. The Kotlin files come out in order of how often they are
        // referenced: Util.kt (2), A.kt (1), B.kt (0).
        assertEquals(listOf("Util.kt", "A.kt", "B.kt"), map.getMostImportantFiles(src, 6).filter { it.toString().endsWith(".kt") }.map { it.fileName.toString() })
        assertEquals(listOf("Util.kt", "A.kt"), map.getImportantFilesFor(src.resolve("B.kt")).map { it.fileName.toString() })
        // A fuzzy lookup with snake_case spelling still finds the camelCase definition. The filter
        // keeps only names starting with "format", since fuzzy matching may return others too.
        assertEquals(setOf("formatName"), map.getDefinitions("format_name", fuzzy = true).toList().map { it.first }.filter { it.startsWith("format") }.toSet())
        assertEquals(src.resolve("Util.kt"), map.getDefinitions("formatName").toList().single().second.path)
        val similar = similarPlacesByRepomapStrategy(JVMFileSystemProvider.Read, workspace, { map }, JVMDocumentProvider, SimilarPlacesByRepomapStrategyConfiguration())
            .collectContext(src.resolve("B.kt"), 12, Int.MAX_VALUE, 10.seconds)
        assertEquals(listOf("A.kt"), similar.map { it.path.fileName.toString() })
    }

    @Test
    fun `page rank follows weighted edges and leans to the personalization`() {
        // Edges carry labels and weights, so the graph is built as directed and weighted with
        // LabeledEdge as its edge class.
        val graph = GraphTypeBuilder.directed<String, LabeledEdge>().weighted(true).edgeClass(LabeledEdge::class.java).buildGraph()
        listOf("a", "b", "c").forEach(graph::addVertex)
        graph.addEdge("a", "c", LabeledEdge("x")); graph.addEdge("b", "c", LabeledEdge("y"))
        // Empty personalization, with damping 0.85.
        val plain = PersonalizedPageRank(graph, emptyMap(), 0.85).scores
        // Both edges lead into c, so c outranks a and b, which have identical positions and equal
        // scores.
        assertTrue(plain.getValue("c") > plain.getValue("a") && plain.getValue("a") == plain.getValue("b"))
        assertEquals(1.0, plain.values.sum(), 1e-6)
        // Putting the whole personalization weight on a lifts it above b, even though their edges
        // are the same.
        val leaning = PersonalizedPageRank(graph, mapOf("a" to 1.0), 0.85).scores
        assertTrue(leaning.getValue("a") > leaning.getValue("b"))
    }

    @Test
    fun `string similarities split identifiers into words and score from 0 to 1`() {
        // Identifiers split at case changes, underscores, digit runs and acronyms, and the parts
        // are lowercased.
        assertEquals(listOf("format", "name", "2", "url"), "formatName_2URL".tokenize())
        // With isPath the separators "/" and "." also split, and the extension becomes a word.
        assertEquals(listOf("src", "main", "util", "kt"), "src/main/Util.kt".tokenize(isPath = true))
        // 0.5 fits one shared word out of two distinct ones: {format, name} against {format}.
        assertEquals(0.5, JaccardSimilarity.calculate("format name", "format"))
        assertEquals(1.0, DiceSimilarity.calculate("night", "night"))
        // Letter pairs ni, ig, gh, ht and na, ac, ch, ht share only ht, so 2 × 1 / (4 + 4) = 0.25.
        assertEquals(0.25, DiceSimilarity.calculate("night", "nacht"))
        // c and k count as closer than c and m, since Editex groups letters that sound alike.
        assertTrue(EditexSimilarity.calculate("cat", "kat") > EditexSimilarity.calculate("cat", "mat"))
        assertEquals(0.0, EditexSimilarity.calculate("ab", "xy"))
    }

    @Test
    fun `a repo map on imports links Kotlin, Java and Python files to what they import and ranks the most imported first`() = runBlocking<Unit> {
        val root = Files.createTempDirectory("imports").toRealPath()
        root.resolve("src/lib").createDirectories()
        root.resolve("src/app").createDirectories()
        root.resolve("py/pkg").createDirectories()
        // Util.kt is imported by A.kt and B.kt. Other.kt is imported only by B.kt, and Format.java
        // only by C.java.
        root.resolve("src/lib/Util.kt").writeText("package lib\n\nfun format(s: String) = s.trim()\n")
        root.resolve("src/lib/Other.kt").writeText("package lib\n\nfun other() = 1\n")
        root.resolve("src/app/A.kt").writeText("package app\n\nimport lib.format\n\nfun a() = format(\" a \")\n")
        root.resolve("src/app/B.kt").writeText("package app\n\nimport lib.format\nimport lib.Other\n\nfun b() = format(\"b\")\n")
        root.resolve("src/app/C.java").writeText("package app;\n\nimport lib.Format;\n\nclass C {}\n")
        root.resolve("src/lib/Format.java").writeText("package lib;\n\npublic class Format {}\n")
        // The empty __init__.py makes pkg a Python package for the from-import in main.py.
        root.resolve("py/pkg/__init__.py").writeText("")
        root.resolve("py/pkg/tools.py").writeText("def tool():\n    return 1\n")
        root.resolve("py/main.py").writeText("from pkg import tools\n\ntools.tool()\n")
        val workers = CoroutineScope(Dispatchers.Default + Job())
        val map = buildRepoMapOnImports(root, buildWorkspaceSnapshot(root), workers)
        workers.cancel()
        assertEquals("Util.kt", map.getMostImportantFiles(root, 1).single().fileName.toString())
        assertEquals(listOf("Util.kt"), map.getImportantFilesFor(root.resolve("src/app/A.kt")).map { it.fileName.toString() })
        assertEquals(listOf("Format.java"), map.getImportantFilesFor(root.resolve("src/app/C.java")).map { it.fileName.toString() })
        // "from pkg import tools" links main.py both to the package's __init__.py and to the
        // tools.py module.
        assertEquals(setOf("__init__.py", "tools.py"), map.getImportantFilesFor(root.resolve("py/main.py")).map { it.fileName.toString() }.toSet())
    }
}
