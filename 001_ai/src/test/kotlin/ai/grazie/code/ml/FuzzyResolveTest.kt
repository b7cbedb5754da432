/*
 * Resolves a Kotlin method call fuzzily over a three-file project and checks how the candidates
 * are ranked and described. A `MutableSymbolIndex` fed by `KotlinSymbolCollector` is built over
 * the root and wrapped by `DummyResolveProvider`. `FuzzyResolveProvider` ranks that provider's
 * candidates for the call at the caret and attaches a score to each. `FuzzyResolveFeatureProvider`
 * then turns each candidate, with the call's `UsageInfo`, into named features that tell the two
 * same-named methods apart.
 */
package ai.grazie.code.ml

import ai.grazie.code.features.kotlin.resolve.KotlinSymbolCollector
import ai.grazie.code.features.resolve.DummyResolveProvider
import ai.grazie.code.features.resolve.FuzzyResolveProvider
import ai.grazie.code.features.resolve.MutableSymbolIndex
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.grazie.code.ml.fuzzy.resolve.FuzzyResolveFeatureProvider
import ai.grazie.code.ml.fuzzy.resolve.utils.UsageInfo
import com.jetbrains.ml.api.feature.FeatureSet
import fleet.org.jetbrains.kotlin.KotlinPsiParser
import java.nio.file.Files
import kotlin.io.path.createDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking

class FuzzyResolveTest {
    @Test
    fun `candidates of a Kotlin call are scored by their features and ranked, a caret off a call resolves nothing`() = runBlocking<Unit> {
        val root = Files.createTempDirectory("fuzzy").toRealPath()
        // The intended target is a public `format` taking one `String`.
        root.resolve("src/util").createDirectories().resolve("Formatter.kt")
            .writeText("package util\n\nclass Formatter {\n    fun format(s: String): String = s.trim()\n}\n")
        // A decoy `format` in another package is `protected` and takes two parameters.
        root.resolve("src/other").createDirectories().resolve("Printer.kt")
            .writeText("package other\n\nclass Printer {\n    protected fun format(s: String, width: Int): String = s\n}\n")
        val main = root.resolve("src/app").createDirectories().resolve("Main.kt")
        // `main` imports `util.Formatter` and calls `format` with one argument through the
        // `formatter` variable.
        main.writeText("package app\n\nimport util.Formatter\n\nfun main() {\n    val formatter = Formatter()\n    formatter.format(\" a \")\n}\n")
        val nodes = CachedSyntaxNodeProvider(JVMLanguageProvider, JVMDocumentProvider, mapOf(Language.Kotlin to { KotlinPsiParser() }))
        val workspace = JVMWorkspaceProvider(setOf(root))
        val index = MutableSymbolIndex(listOf(KotlinSymbolCollector(JVMLanguageProvider, JVMDocumentProvider, nodes)),
            JVMFileSystemProvider.Select, JVMFileSystemProvider.Read, JVMLanguageProvider, workspace)
        // The index must be built before resolution, since the dummy provider draws its candidates
        // from it.
        index.build(root)
        val dummy = DummyResolveProvider(index, listOf(), JVMLanguageProvider, JVMDocumentProvider)
        val fuzzy = FuzzyResolveProvider(JVMLanguageProvider, JVMDocumentProvider, JVMFileSystemProvider.Select, workspace, dummy)
        // The first `format(` in the text is the call itself, because `formatter` and
        // `Formatter()` never put that name before `(`. The caret therefore sits on the called
        // name.
        val caret = main.readText().indexOf("format(").toLong()

        val ranked = fuzzy.resolve(main, caret).toList()
        // Both same-named methods are returned, with the imported, matching one ranked first.
        assertEquals(listOf("Formatter.kt", "Printer.kt"), ranked.map { it.path.fileName.toString() })
        // `!!` makes a candidate without a score fail the test here.
        val scores = ranked.map { it[FuzzyResolveProvider.SCORE_KEY]!! }
        assertTrue(scores[0] > scores[1], "$scores")

        // `UsageInfo` takes the root-relative path and an `Int` offset, and reads the called name
        // from the text at that offset.
        val usage = UsageInfo.build("src/app/Main.kt", caret.toInt(), main.readText(), Language.Kotlin)!!
        assertEquals("format", usage.name)
        val builder = FuzzyResolveFeatureProvider.Input.Builder(JVMDocumentProvider, JVMLanguageProvider, JVMFileSystemProvider.Select)
        val provider = FuzzyResolveFeatureProvider()
        val all = FeatureSet.of(provider.getFeatureDeclarations())
        // Requesting every declared feature for each ranked candidate gives one name-to-value map
        // per candidate, in rank order.
        val features = ranked.map { candidate -> provider.provideFeatures(builder.build(candidate, root, usage)!!, all).associate { it.name to it.value } }
        assertEquals(18, features[0].size)
        // The call passes one argument, which matches `Formatter.format` but not the two-parameter
        // `Printer.format`.
        assertEquals(listOf(true, false), features.map { it["args_count_matches"] })
        assertEquals(listOf(false, true), features.map { it["function_is_protected"] })
        assertEquals(listOf("Formatter", "Printer"), features.map { it["parent_class_identifier"] })
        assertEquals("formatter", features[0]["object_identifier"])
        // The expected distance of 2 between `src/app/Main.kt` and `src/util/Formatter.kt` matches
        // one step up from `app` and one down into `util`.
        assertEquals(2, features[0]["file_tree_distance"])

        // A caret on the `package` keyword is on no call, so the result is empty.
        assertEquals(emptyList(), fuzzy.resolve(main, main.readText().indexOf("package").toLong()).toList())
    }
}
