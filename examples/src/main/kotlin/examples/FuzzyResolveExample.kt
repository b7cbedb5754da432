// Example: fuzzy resolve of the call at an offset of a Kotlin or Java file: the definitions of its name in
// the project, ranked by the (stand-in) ranking model.
package examples

import ai.grazie.code.features.java.resolve.JavaSymbolCollector
import ai.grazie.code.features.kotlin.resolve.KotlinSymbolCollector
import ai.grazie.code.features.resolve.DummyResolveProvider
import ai.grazie.code.features.resolve.FuzzyResolveProvider
import ai.grazie.code.features.resolve.MutableSymbolIndex
import ai.grazie.code.features.java.JavaPsiParser
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import fleet.org.jetbrains.kotlin.KotlinPsiParser
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.runBlocking
import java.nio.file.Path

fun main(args: Array<String>) = runBlocking {
    // Anything other than three arguments makes error throw IllegalStateException with the usage
    // text.
    if (args.size != 3) error("usage: <project> <file> <offset>")
    val root = Path.of(args[0]).toRealPath()
    // Both paths must exist, and toRealPath makes them absolute so that root.relativize below
    // compares two absolute paths.
    val file = Path.of(args[1]).toRealPath()
    // Parsers are given as factory lambdas, one per language, and the same node provider serves
    // both symbol collectors.
    val nodes = CachedSyntaxNodeProvider(JVMLanguageProvider, JVMDocumentProvider, mapOf(Language.Kotlin to { KotlinPsiParser() }, Language.Java to { JavaPsiParser() }))
    val workspace = JVMWorkspaceProvider(setOf(root))
    val index = MutableSymbolIndex(
        listOf(KotlinSymbolCollector(JVMLanguageProvider, JVMDocumentProvider, nodes), JavaSymbolCollector(JVMLanguageProvider, JVMDocumentProvider, nodes)),
        JVMFileSystemProvider.Select, JVMFileSystemProvider.Read, JVMLanguageProvider, workspace,
    )
    // The index is built before the providers below are used, so candidates come from a filled
    // index.
    index.build(root)
    // DummyResolveProvider supplies the candidates that FuzzyResolveProvider ranks.
    val candidates = DummyResolveProvider(index, listOf(), JVMLanguageProvider, JVMDocumentProvider)
    // The offset must parse as a Long. Each result prints as its score to three decimals, its path
    // under the root and its offset, as in "0.812 src/A.kt:120".
    FuzzyResolveProvider(JVMLanguageProvider, JVMDocumentProvider, JVMFileSystemProvider.Select, workspace, candidates)
        .resolve(file, args[2].toLong())
        .collect { println("%.3f %s:%d".format(it[FuzzyResolveProvider.SCORE_KEY], root.relativize(it.path), it.offset)) }
}
