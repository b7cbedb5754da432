// Stand-in for the parser API (fleet.*): parses text into a syntax tree. Kotlin and Java go through
// the real parsers of kotlin-compiler-embeddable (a PSI file of a shared, lazily made project, so lazy
// code blocks expand); other parsers name their own way.
package fleet.com.jetbrains.lang.parsing.builder

import fleet.com.intellij.javascript.JsxPsiParser
import fleet.com.intellij.javascript.TxPsiParser
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PythonPsiParser
import fleet.org.jetbrains.kotlin.KotlinPsiParser
import org.jetbrains.kotlin.cli.jvm.compiler.EnvironmentConfigFiles
import org.jetbrains.kotlin.cli.jvm.compiler.KotlinCoreEnvironment
import org.jetbrains.kotlin.com.intellij.lang.Language
import org.jetbrains.kotlin.com.intellij.lang.java.JavaLanguage
import org.jetbrains.kotlin.com.intellij.lang.java.lexer.JavaLexer
import org.jetbrains.kotlin.com.intellij.openapi.util.Disposer
import org.jetbrains.kotlin.com.intellij.psi.PsiFileFactory
import org.jetbrains.kotlin.config.CompilerConfiguration
import org.jetbrains.kotlin.idea.KotlinLanguage

/** A parser that builds its tree itself (the languages kotlin-compiler-embeddable has no parser for). */
interface TextParser {
    fun parseText(text: CharSequence): SyntaxNode
}

internal object Psi {
    @OptIn(org.jetbrains.kotlin.K1Deprecation::class)
    val factory: PsiFileFactory by lazy {
        System.setProperty("idea.io.use.nio2", "true")
        val environment = KotlinCoreEnvironment.createForProduction(
            Disposer.newDisposable("parser"), CompilerConfiguration(), EnvironmentConfigFiles.JVM_CONFIG_FILES,
        )
        PsiFileFactory.getInstance(environment.project)
    }

    fun parse(name: String, language: Language, text: CharSequence): SyntaxNode = synchronized(this) {
        val file = factory.createFileFromText(name, language, text)
        SyntaxNode(file.node.also { it.getChildren(null) })
    }
}

/**
 * Gets the parsers ready once: the compiler environment, the tree-sitter libraries and each parser's
 * first parse (Kotlin, Java, Python, JavaScript, TypeScript), which take about half a second together,
 * so a caller can pay that before it times its first request.
 */
fun warmUpParsers() = parsersReady

private val parsersReady: Unit by lazy {
    Psi.parse("file.kt", KotlinLanguage.INSTANCE, "fun f(x: Int) = x + 1")
    Psi.parse("File.java", JavaLanguage.INSTANCE, "class A { int f(int x) { return x + 1; } }")
    for (parser in listOf(PythonPsiParser(), JsxPsiParser(), TxPsiParser())) parser.parseText("f(x)\n")
}

/** The syntax tree of [text] as [parser] reads it. */
fun parse2(parser: FleetPsiParser, text: CharSequence): SyntaxNode = when {
    parser is TextParser -> parser.parseText(text)
    parser is KotlinPsiParser -> Psi.parse("file.kt", KotlinLanguage.INSTANCE, text)
    parser.lexer is JavaLexer -> Psi.parse("File.java", JavaLanguage.INSTANCE, text)
    else -> throw IllegalArgumentException("No parser for ${parser::class.qualifiedName}")
}

@JvmName("parse2Extension")
fun FleetPsiParser.parse2(text: CharSequence): SyntaxNode = parse2(this, text)

/** The same as [parse2]. */
fun parse(parser: FleetPsiParser, text: CharSequence): SyntaxNode = parse2(parser, text)

@JvmName("parseExtension")
fun FleetPsiParser.parse(text: CharSequence): SyntaxNode = parse2(this, text)
