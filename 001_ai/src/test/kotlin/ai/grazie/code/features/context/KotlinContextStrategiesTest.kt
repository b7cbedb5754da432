/*
 * Tests the legacy Kotlin package strategies, the regex import reader, the JVM package index and
 * the Java strategies on a temporary project with packages com.app, com.lib and com.lib.util under
 * src/app, src/lib and src/lib/util. Strategies share scan-based text and file search providers, a
 * regex package reader and one CachedSyntaxNodeProvider that parses both Kotlin and Java. Each is
 * asked for one file's contexts, at position 0 or, in the last test, at a caret. Declaration
 * contexts are expected as public signatures with bodies removed and private members dropped.
 */
package ai.grazie.code.features.context

import ai.grazie.code.features.cli.LanguageSupportGetContextCollectionStrategiesSyntaxNodeProviderClosure
import ai.grazie.code.features.cli.LanguageSupportGetContextCollectionStrategiesSyntaxNodeProviderClosure2
import ai.grazie.code.features.cli.legacyResolvedExternalDeclarationsStrategy
import ai.grazie.code.features.java.cli.completion.context.javaContextCollectionStrategies
import ai.grazie.code.features.common.completion.context.strategy.contexts
import ai.grazie.code.features.jvm.completion.JVMPackageIndexBuilder
import ai.grazie.code.features.kotlin.completion.context.providers.PsiKotlinDeclarationsProvider
import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinImportsProvider
import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinPackageProvider
import ai.grazie.code.features.kotlin.completion.context.strategy.KotlinPackageAndImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.kotlin.completion.context.strategy.KotlinPackageDistanceStrategyConfiguration
import ai.grazie.code.features.kotlin.completion.context.strategy.legacyKotlinPackageAndImportedDeclarationsStrategy
import ai.grazie.code.features.kotlin.completion.context.strategy.legacyKotlinPackageDistanceStrategy
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.search.scan.ScanFileSearchProvider
import ai.grazie.code.files.model.search.scan.ScanTextSearchProvider
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.grazie.utils.cache.Caching
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.time.Duration.Companion.seconds

class KotlinContextStrategiesTest {
    private val root = Files.createTempDirectory("kctx").toRealPath().also {
        it.resolve("src/app").createDirectories()
        it.resolve("src/lib/util").createDirectories()
        // Main.kt imports Helper twice, once under an alias, and all of com.lib.util by a star.
        it.resolve("src/app/Main.kt").writeText(
            "package com.app\n\nimport com.lib.Helper\nimport com.lib.util.*\nimport com.lib.Helper as H\n\nclass Main { fun run() = Helper().help() }\n"
        )
        // hidden is private and must not appear in any context.
        it.resolve("src/app/Other.kt").writeText("package com.app\n\nfun other(): Int {\n    return 1\n}\n\nprivate fun hidden() = 2\n")
        it.resolve("src/lib/Helper.kt").writeText(
            "package com.lib\n\nclass Helper(val x: Int = 0) {\n    fun help(): Int { return 42 }\n    private fun secret() = 0\n}\n"
        )
        // Unused.kt is in com.lib but not imported, so Main.kt's context should leave it out.
        it.resolve("src/lib/Unused.kt").writeText("package com.lib\n\nfun unused() = 0\n")
        it.resolve("src/lib/util/Tools.kt").writeText("package com.lib.util\n\nval tool: Int = 1\n")
    }
    private val workspace = JVMWorkspaceProvider(setOf(root))
    private val plain = runBlocking { ScanTextSearchProvider.Plain(JVMFileSystemProvider.ReadOnly, workspace) }
    private val fileSearch = runBlocking { ScanFileSearchProvider.invoke(JVMFileSystemProvider.Select, workspace) }
    private val packages = RegexKotlinPackageProvider(JVMDocumentProvider)
    private val syntax = CachedSyntaxNodeProvider(
        JVMLanguageProvider, JVMDocumentProvider, mapOf(
            Language.Kotlin to LanguageSupportGetContextCollectionStrategiesSyntaxNodeProviderClosure,
            Language.Java to LanguageSupportGetContextCollectionStrategiesSyntaxNodeProviderClosure2,
        ),
    )

    @Test
    fun `package and imported declarations give the public declarations of the package's files and of the imported ones`() = runBlocking<Unit> {
        val strategy = legacyKotlinPackageAndImportedDeclarationsStrategy(
            JVMLanguageProvider, JVMFileSystemProvider.ReadOnly, plain, ScanTextSearchProvider.Regex(JVMFileSystemProvider.ReadOnly, workspace),
            workspace, fileSearch, JVMDocumentProvider, packages, RegexKotlinImportsProvider(JVMDocumentProvider, JVMLanguageProvider),
            PsiKotlinDeclarationsProvider(JVMDocumentProvider, syntax), Caching.suspendable(100), Int.MAX_VALUE, 5.seconds,
            KotlinPackageAndImportedDeclarationsStrategyConfiguration(),
        )
        // Contexts are keyed by file name, so each expected file stands for one entry.
        val contexts = strategy.contexts(root.resolve("src/app/Main.kt"), 0).toList().associate { it.path.fileName.toString() to it.content }
        // Other.kt comes from the same package, without hidden. Helper.kt comes from the Helper
        // import, with its method body and private secret removed. Tools.kt comes from the star
        // import and keeps its initializer, and Unused.kt is absent.
        assertEquals(
            mapOf(
                "Other.kt" to "fun other(): Int",
                "Helper.kt" to "class Helper(val x: Int = 0) {\n    fun help(): Int\n}",
                "Tools.kt" to "val tool: Int = 1",
            ),
            contexts,
        )
    }

    @Test
    fun `imports are read with their aliases, star imports and back-quoted names`() = runBlocking<Unit> {
        // Covers an alias, a back-quoted segment under a star, an indented import and an import
        // inside a string literal.
        val file = root.resolve("src/app/Imports.kt").apply { writeText("import a.b.C as D\nimport a.`fun`.*\n  import x\nval s = \"import no.such\"\n") }
        val imports = RegexKotlinImportsProvider(JVMDocumentProvider, JVMLanguageProvider).collectImports(file).toList()
        // Back-quotes are stripped and the star import has no alias; the indented import and the
        // one in the string are not expected in the result.
        assertEquals(listOf("a.b.C" to "D", "a.fun.*" to null), imports.map { it.name to it.alias })
    }

    @Test
    fun `package distance gives the files of the current package, then of the enclosing ones`() = runBlocking<Unit> {
        val strategy = legacyKotlinPackageDistanceStrategy<Path, Path>(
            JVMLanguageProvider, JVMFileSystemProvider.ReadOnly, JVMDocumentProvider, plain, workspace, fileSearch, packages,
            Caching.suspendable(100), Int.MAX_VALUE, 5.seconds, KotlinPackageDistanceStrategyConfiguration(),
        )
        // Written after the strategy is built, yet expected in its result.
        root.resolve("src/lib/util/More.kt").writeText("package com.lib.util\n")
        val files = strategy.contexts(root.resolve("src/lib/util/Tools.kt"), 0).toList().map { it.path.fileName.toString() }
        // From Tools.kt in com.lib.util: first the other file of the same package, then the files
        // of the enclosing com.lib; com.app and Tools.kt itself are left out.
        assertEquals(listOf("More.kt", "Helper.kt", "Unused.kt"), files)
    }

    @Test
    fun `the package index is written one package a line and read back into the cache`() = runBlocking<Unit> {
        val index = root.resolve("index.jsonl")
        val files = listOf("src/app/Main.kt", "src/app/Other.kt", "src/lib/Helper.kt").map { root.resolve(it) }
        // Main.kt and Other.kt are both in com.app, so that package gets one entry; directories
        // are stored relative to root.
        JVMPackageIndexBuilder.buildAndDumpTo(flowOf(*files.toTypedArray()), index, root)
        assertEquals(setOf("""{"com.app":["src/app"]}""", """{"com.lib":["src/lib"]}"""), index.readText().lines().filter { it.isNotEmpty() }.toSet())
        val cache = Caching.suspendable<String, List<Path>>(10)
        // Reading the index back resolves each stored directory against root again.
        JVMPackageIndexBuilder.populate(cache, root, index)
        assertEquals(listOf(root.resolve("src/lib")), cache.get("com.lib"))
    }

    @Test
    fun `the Java strategies give the Java declarations of the package and the imports, and the best nearby Java file`() = runBlocking<Unit> {
        root.resolve("src/japp").createDirectories()
        root.resolve("src/jlib").createDirectories()
        val app = root.resolve("src/japp/App.java").apply {
            writeText("package com.japp;\n\nimport com.jlib.Util;\n\npublic class App {\n    void run() { Util.go(); }\n}\n")
        }
        root.resolve("src/japp/Peer.java").writeText(
            "package com.japp;\n\npublic class Peer {\n    public int x;\n    private int y;\n    public void a() { }\n}\n"
        )
        root.resolve("src/jlib/Util.java").writeText("package com.jlib;\n\npublic class Util {\n    public static void go() { }\n}\n")
        // Kin.java repeats App.java's text line for line, so it declares a second App in the same
        // package.
        root.resolve("src/japp/Kin.java").writeText("package com.japp;\n\nimport com.jlib.Util;\n\npublic class App {\n    void run() { Util.go(); }\n}\n")
        val strategies = javaContextCollectionStrategies(root, null, syntax).associateBy { it.name }
        // The five strategy names, in the order the factory returns them.
        assertEquals(
            listOf("PackageDistance", "PackagePublicDeclarations", "ImportedDeclarations", "PackagePublicAndImportedDeclarations", "IouFileAndPackagePublicAndImportedDeclarations"),
            strategies.keys.toList(),
        )
        syntax.parse("class Warm {}", Language.Java) // a cold parser alone may outlast the strategies' 300 ms soft timeout
        val declarations = strategies.getValue("PackagePublicAndImportedDeclarations").contexts(app, 0).toList()
        // Package files come first, Kin.java then Peer.java, with Peer's private y dropped and
        // bodies cut; Util.java follows from the import, and App.java is not its own context.
        assertEquals(
            listOf(
                "Kin.java" to "public class App {\n    void run()\n}",
                "Peer.java" to "public class Peer {\n    public int x;\n    public void a()\n}",
                "Util.java" to "public class Util {\n    public static void go()\n}",
            ),
            declarations.map { it.path.fileName.toString() to it.content },
        )
        val best = strategies.getValue("IouFileAndPackagePublicAndImportedDeclarations").contexts(app, 0).toList()
        // Kin.java, identical to App.java by lines, is first returned whole as full-file context.
        // The same declarations as the previous strategy follow, typed kotlin-declarations even
        // for Java files.
        assertEquals(listOf("Kin.java" to "full-file", "Kin.java" to "kotlin-declarations", "Peer.java" to "kotlin-declarations", "Util.java" to "kotlin-declarations"), best.map { it.path.fileName.toString() to it.type.id })
    }

    @Test
    fun `resolved external declarations give the declarations the references before the caret resolve to in other files`() = runBlocking<Unit> {
        root.resolve("src/mix").createDirectories()
        // Use.kt calls the Java class Greeter and its greet method, then other, which no file
        // declares.
        val main = root.resolve("src/mix/Use.kt").apply { writeText("package mix\n\nfun use(): Int {\n    val h = Greeter()\n    return h.greet() + other()\n}\n") }
        root.resolve("src/mix/Greeter.java").writeText("package mix;\n\npublic class Greeter {\n    public int greet() { return 1; }\n}\n")
        val strategy = legacyResolvedExternalDeclarationsStrategy(root, null, softTimeout = 30.seconds)
        // The caret is at the +, so the references before it are Greeter() and h.greet(); other()
        // lies after it.
        val contexts = strategy.contexts(main, main.readText().indexOf("+")).toList()
        // Both contexts come from Greeter.java: the class with its bodies cut, and the greet
        // method on its own; order is not checked.
        assertEquals(
            setOf("Greeter.java" to "public class Greeter {\n    public int greet()\n}", "Greeter.java" to "public int greet()"),
            contexts.map { it.path.fileName.toString() to it.content }.toSet(),
        )
    }
}
