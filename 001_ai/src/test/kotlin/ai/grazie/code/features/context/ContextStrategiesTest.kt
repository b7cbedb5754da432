/*
 * Checks context collection on a temporary project whose Kotlin files share lines with Main.kt to
 * known degrees: Near.kt holds three of its four lines, Big.kt repeats one of them fifty times,
 * Far.kt shares one, Other.kt none, and notes.md is Markdown. Each test builds a strategy, either
 * a library one or one assembled from a path collector, an extractor, scorers and pickers. It then
 * asks for Main.kt's context and compares the file names, contents or metric values returned. A
 * fresh root is created for each test instance.
 */
package ai.grazie.code.features.context

import ai.grazie.code.activity.jvm.JVMEditorActivityProvider
import ai.grazie.code.features.common.cli.completion.context.ContextCollector
import ai.grazie.code.features.common.cli.completion.context.commonContextCollectionStrategies
import ai.grazie.code.features.common.cli.completion.splitting.Split
import ai.grazie.code.features.common.cli.completion.splitting.toJsonString
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUKey
import ai.grazie.code.features.common.completion.context.strategy.DirectoryStrategyConfiguration
import ai.grazie.code.features.common.completion.context.strategy.IntersectionOverUnionStrategyConfiguration
import ai.grazie.code.features.common.completion.context.strategy.directoryStrategy
import ai.grazie.code.features.common.completion.context.strategy.contexts
import ai.grazie.code.features.common.completion.context.strategy.intersectionOverUnionStrategy
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageSet
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.PickerKey
import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.CurrentDirectoryFilesPathCollector
import ai.grazie.code.features.common.completion.context.picker.ByContextTypePicker
import ai.grazie.code.features.common.completion.context.picker.MetricFilteringSortingPicker
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUContextScorer
import ai.grazie.code.features.common.completion.context.scorer.PerItemContextScorer
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.NoCache
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import java.nio.file.Files
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

class ContextStrategiesTest {
    private val root = Files.createTempDirectory("ctx").toRealPath().also {
        it.resolve("src/util").createDirectories()
        it.resolve("src/Main.kt").writeText("val a = 1\nval b = 2\nval c = 3\nprintln(a)\n")
        it.resolve("src/Near.kt").writeText("val a = 1\nval b = 2\nval c = 3\n")
        it.resolve("src/notes.md").writeText("val a = 1\n")
        it.resolve("src/util/Far.kt").writeText("val a = 1\nval x = 9\nval y = 8\nval z = 7\n")
        it.resolve("src/util/Other.kt").writeText("fun other() = 0\n")
        // Each line is 10 bytes, so Big.kt is 500 bytes long.
        it.resolve("src/Big.kt").writeText("val a = 1\n".repeat(50))
    }
    private val main = root.resolve("src/Main.kt")
    /**
     * Context paths written to output come out relative to this root.
     */
    private val workspace = JVMWorkspaceProvider(setOf(root))

    @Test
    fun `directory strategy gives the whole queried-language files beside the current one`() = runBlocking<Unit> {
        val strategy = directoryStrategy<java.nio.file.Path, java.nio.file.Path>(
            LanguageSet.Completion.Jet.Kotlin, JVMLanguageProvider, JVMFileSystemProvider.Select, JVMFileSystemProvider.Read,
            workspace, JVMDocumentProvider, DirectoryStrategyConfiguration(PathCollector.Configuration(fileSizeLimit = 100)),
        )
        val contexts = strategy.collectContext(main, 0, Int.MAX_VALUE, 5.seconds)
        // Of Main.kt's neighbours, notes.md is not Kotlin and Big.kt, at 500 bytes, is over the
        // limit of 100 set here, which leaves Near.kt; Main.kt is not its own context and util/ is
        // a subdirectory.
        assertEquals(listOf("Near.kt"), contexts.map { it.path.fileName.toString() })
        // The single context is the whole file, unchanged.
        assertEquals("val a = 1\nval b = 2\nval c = 3\n", contexts.single().content)
    }

    @Test
    fun `IoU strategy keeps files at the threshold, best first`() = runBlocking<Unit> {
        val strategy = intersectionOverUnionStrategy<java.nio.file.Path, java.nio.file.Path>(
            LanguageSet.Completion.Jet.Kotlin, JVMLanguageProvider, JVMFileSystemProvider.ReadOnly,
            workspace, JVMDocumentProvider, IntersectionOverUnionStrategyConfiguration(iouThreshold = 0.1),
        )
        val contexts = strategy.collectContext(main, 0, Int.MAX_VALUE, 5.seconds)
        // Scores compare sets of distinct lines. Near.kt shares 3 of Main.kt's 4 lines, giving 3/4
        // = 0.75. Big.kt's fifty copies count as one line, giving 1/4 = 0.25. Far.kt shares val a
        // = 1 out of 4 + 4 - 1 = 7 distinct lines, giving 1/7 ≈ 0.143. Other.kt scores 0, below
        // the 0.1 threshold, and the list is ordered by score.
        assertEquals(listOf("Near.kt", "Big.kt", "Far.kt"), contexts.map { it.path.fileName.toString() })
        assertEquals(listOf(0.75, 0.25, 1.0 / 7), contexts.map { it[FileLinesIOUKey] })
    }

    @Test
    fun `the command-line strategy set collects context from the project and the recent files`() = runBlocking<Unit> {
        val activity = root.resolve("activity").createDirectories()
        // The list names paths relative to the activity directory, so ../src leads back into the
        // project; Main.kt is listed too but is the current file.
        activity.resolve(JVMEditorActivityProvider.RECENT_FILES).writeText("../src/util/Far.kt\n../src/Main.kt\n")
        val strategies = commonContextCollectionStrategies(LanguageSet.Completion.Jet.Kotlin, null, root, activity)
        // associate keeps insertion order, so the key list below also checks the order in which
        // the set returns its strategies.
        val found = strategies.associate { s -> s.name to s.contexts(main, 20).toList().map { it.path.fileName.toString() } }
        assertEquals(listOf("File", "Directory", "PathDistance", "IntersectionOverUnion", "TFIDF", "RecentFilesSnippets", "FullLineRag"), found.keys.toList())
        assertEquals(emptyList(), found.getValue("File"))
        // No size limit of 100 is set here, so Big.kt is collected beside Near.kt; their order is
        // not checked.
        assertEquals(listOf("Big.kt", "Near.kt"), found.getValue("Directory").sorted())
        // Only the set of the first two is checked; Far.kt in util/ is farther away by path.
        assertEquals(listOf("Big.kt", "Near.kt"), found.getValue("PathDistance").take(2).sorted())
        assertEquals("Near.kt", found.getValue("TFIDF").first())
        assertEquals(listOf("Far.kt"), found.getValue("RecentFilesSnippets"))
        // FullLineRag ranks Near.kt first and reaches into util/ for Far.kt, but leaves out the
        // current file.
        assertEquals("Near.kt", found.getValue("FullLineRag").first())
        assertTrue("Far.kt" in found.getValue("FullLineRag") && "Main.kt" !in found.getValue("FullLineRag"))
    }

    @Test
    fun `split context lines hold the directory files, and FullLineRag's chunks of the other files`() {
        val splits = root.resolve("splits.jsonl")
        // One split of Main.kt: prefix is its first line, middle its second, suffix the rest,
        // serialized with its path relative to root.
        splits.writeText(Split(main, "line", null, Split.Parts("val a = 1\n", "val b = 2\n", "val c = 3\nprintln(a)\n")).toJsonString(root, Language.Kotlin) + "\n")
        val strategies = commonContextCollectionStrategies(LanguageSet.Completion.Jet.Kotlin, null, root)
        // Runs the named strategy over the split file and parses the single output line it must
        // produce.
        fun line(name: String) = Json.parseToJsonElement(
            ContextCollector(Language.Kotlin, strategies.first { it.name == name }).collectContexts(root, splits, true, -1, 10).single()
        ).jsonObject
        val directory = line("Directory")
        // Context files are written relative to root, and the split's middle is carried into the
        // output line unchanged.
        assertEquals(listOf("src/Big.kt", "src/Near.kt"), directory.getValue("contexts").jsonArray.map { it.jsonObject.getValue("file").jsonPrimitive.content })
        assertEquals("val b = 2\n", directory.getValue("middle").jsonPrimitive.content)
        val rag = line("FullLineRag")
        // The code-engine metadata must report this collection as not failed.
        assertEquals("false", rag.getValue("code-engine").jsonObject.getValue("failed").jsonPrimitive.content)
        assertTrue(rag.getValue("contexts").jsonArray.map { it.jsonObject.getValue("file").jsonPrimitive.content }.let { "src/Near.kt" in it && "src/Main.kt" !in it })
    }

    /**
     * Builds a strategy that takes every file of any language in Main.kt's directory whole and
     * scores each by line IoU. With slowScorer it also runs a scorer that only waits 150 ms. The
     * scored contexts then go to the given pickers in the order given.
     */
    private fun strategy(vararg pickers: ai.grazie.code.features.common.completion.context.picker.ContextPicker<java.nio.file.Path>, slowScorer: Boolean = false) =
        ContextCollectionStrategy(
            PathContextCollector(
                CurrentDirectoryFilesPathCollector(LanguageSet.Any, JVMLanguageProvider, JVMFileSystemProvider.Select, JVMFileSystemProvider.Read, workspace, PathCollector.Configuration()),
                FullFileExtractor(JVMDocumentProvider),
            ),
            listOfNotNull(FileLinesIOUContextScorer(JVMDocumentProvider), if (slowScorer) object : PerItemContextScorer<java.nio.file.Path> {
                // Adds no metric; its only effect is the delay, which pushes contexts past the
                // soft timeout.
                override suspend fun score(context: CollectedContext<java.nio.file.Path>, origin: ContextPath<java.nio.file.Path>, offset: Int) = delay(150)
            } else null),
            pickers.toList(), workspace, JVMDocumentProvider, ContextCollectionStrategy.Configuration(), NoCache(),
        )

    @Test
    fun `pickers keep each context once under the first picker, after threshold and limits, and the soft timeout drops late contexts`() = runBlocking<Unit> {
        // Keeps contexts whose IoU is at least 0.2, sorted by it, and at most one after sorting.
        val byMetric = MetricFilteringSortingPicker<java.nio.file.Path, Double>(FileLinesIOUKey, threshold = 0.2, postSortLimit = 1)
        // Takes any remaining context of the full-file type.
        val byType = ByContextTypePicker<java.nio.file.Path>(FullFileExtractor.contextType)
        val picked = strategy(byMetric, byType).collectContext(main, 0, Int.MAX_VALUE, 5.seconds)
        // Candidates are Near.kt at 0.75, Big.kt at 0.25 and notes.md at 0.25, one shared line of
        // four. byMetric keeps only Near.kt because of its limit of one, and byType picks up the
        // other two, each context appearing once.
        assertEquals(listOf("Near.kt", "Big.kt", "notes.md"), picked.map { it.path.fileName.toString() })
        // PickerKey records which picker selected each context.
        assertEquals(listOf(byMetric, byType, byType), picked.map { it[PickerKey] })
        // With 2 as the third argument, only two of the three files are returned.
        assertEquals(2, strategy(byType).collectContext(main, 0, 2, 5.seconds).size)
        // At 150 ms per file, three files scored one after another would end at 450 ms, past the
        // 400 ms soft timeout, and only two results are expected.
        assertEquals(2, strategy(byType, slowScorer = true).collectContext(main, 0, Int.MAX_VALUE, 400.milliseconds).size)
    }
}
