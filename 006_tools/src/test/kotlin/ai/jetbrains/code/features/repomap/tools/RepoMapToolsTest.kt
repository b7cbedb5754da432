/*
 * Builds a temporary project of three Kotlin files, indexes it, and fills a repo map. Util.kt
 * defines formatName, A.kt calls it, and B.kt calls both formatName and a(). The three repo-map
 * tools are then registered in a Koog registry. Each tool is run through the registry and its text
 * output is checked for the expected files and definition lines.
 */
package ai.jetbrains.code.features.repomap.tools

import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.jetbrains.code.features.repomap.RepoMap
import ai.jetbrains.code.features.repomap.cli.references.createEmptyIndexAndRepoMapOnAllReferences
import ai.jetbrains.code.features.repomap.tools.RepoMapTools.relatedFiles
import ai.jetbrains.code.features.repomap.tools.RepoMapTools.relevantFiles
import ai.jetbrains.code.features.repomap.tools.RepoMapTools.symbolDefinitions
import ai.koog.agents.core.tools.ToolRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import ai.koog.rag.base.files.JVMFileSystemProvider as KoogFileSystem

class RepoMapToolsTest {
    @Test
    fun `the repo map tools in a Koog registry list relevant files, definitions with their lines, and related files`() = runBlocking<Unit> {
        // toRealPath resolves symlinks, so root and every path derived from it share one canonical
        // form.
        val root = Files.createTempDirectory("tools").toRealPath()
        val src = root.resolve("src").createDirectories()
        src.resolve("Util.kt").writeText("fun formatName(name: String) = name.trim()\nfun other() = 1\n")
        src.resolve("A.kt").writeText("fun a() = formatName(\" a \")\n")
        src.resolve("B.kt").writeText("fun b() = formatName(\" b \") + a()\n")
        // The scope has its own Job so it can be cancelled once the map is complete and leave no
        // work behind after the test.
        val workers = CoroutineScope(Dispatchers.Default + Job())
        val (index, map) = createEmptyIndexAndRepoMapOnAllReferences(JVMWorkspaceProvider(setOf(root)), workers)
        // The index is built over the whole root before any file is processed into the map.
        index.build(root)
        for (file in listOf("Util.kt", "A.kt", "B.kt")) map.processFile(src.resolve(file))
        // Waits, for at most 30 seconds, until the map has processed all three files, so the
        // queries below see the complete map.
        map.waitForAllFilesToBeProcessed(30.seconds)
        workers.cancel()

        // The tools read source text through this read-only JVM file system.
        val fs = KoogFileSystem.ReadOnly
        val registry = ToolRegistry {
            relevantFiles(root, map, fs)
            symbolDefinitions(root, map, fs)
            relatedFiles(root, map, fs)
        }
        // The tools are listed in registration order.
        assertEquals(listOf("get_relevant_files", "find_function_or_class_definitions", "find_related_files"), registry.tools.map { it.name })

        @Suppress("UNCHECKED_CAST")
        val relevant = (registry.getTool("get_relevant_files") as RepoMapTools.GetRelevantFilesTool<Path>).execute(RepoMapTools.GetRelevantFilesTool.Args("formatName", 1))
        // Paths in the output are relative to root, and Util.kt, the file that defines formatName,
        // is ranked first.
        assertTrue("1. src/Util.kt" in relevant, relevant)
        @Suppress("UNCHECKED_CAST")
        val definitions = (registry.getTool("find_function_or_class_definitions") as RepoMapTools.FindSymbolDefinitionsTool<Path>)
            .execute(RepoMapTools.FindSymbolDefinitionsTool.Args("formatName"))
        // A definition is reported with its file and the source line that declares it.
        assertTrue("'formatName' in src/Util.kt" in definitions && "fun formatName(name: String) = name.trim()" in definitions, definitions)
        @Suppress("UNCHECKED_CAST")
        val related = (registry.getTool("find_related_files") as RepoMapTools.FindRelatedFilesTool<Path>)
            .execute(RepoMapTools.FindRelatedFilesTool.Args(src.resolve("B.kt").toString()))
        // B.kt calls formatName from Util.kt and a() from A.kt, so both files count as related to
        // it.
        assertTrue("src/Util.kt" in related && "src/A.kt" in related, related)
    }
}
