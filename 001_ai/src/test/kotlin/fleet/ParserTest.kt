/*
 * Parses source text into syntax trees and checks the node types, offsets and texts that the rest
 * of the code reads. Kotlin and Java use their PSI parsers through parse2. Python, JavaScript and
 * TypeScript trees are also checked as whole-text round trips. For JavaScript and TypeScript the
 * trees are read through a CachedSyntaxNodeProvider, which is shared by the symbol collectors, the
 * repo-map reference provider and the imports provider. Their outputs are checked on the same
 * sample files, which fixes which constructs each of them picks up and which it skips.
 */
package fleet

import ai.grazie.code.features.java.JavaPsiParser
import ai.grazie.code.features.javascript.completion.context.providers.PsiJavaScriptImportsProvider
import ai.grazie.code.features.javascript.completion.context.providers.api.Either
import ai.grazie.code.features.javascript.completion.context.providers.api.JavaScriptImportMetadata
import ai.grazie.code.features.javascript.resolve.JavascriptSymbolCollector
import ai.grazie.code.features.typescript.resolve.TypescriptSymbolCollector
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.jetbrains.code.features.repomap.cli.references.JavascriptReferenceProviderForRepoMap
import fleet.com.intellij.javascript.JsxPsiParser
import fleet.com.intellij.javascript.TxPsiParser
import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import java.nio.file.Files
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.jetbrains.lang.parsing.builder.parse2
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.descendantsByOffset
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.python.PyElementTypes
import fleet.com.jetbrains.python.PyTokenTypes
import fleet.com.jetbrains.python.PythonPsiParser
import fleet.com.jetbrains.python.psi.PyFileElementType
import fleet.org.jetbrains.kotlin.KotlinPsiParser
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ParserTest {
    @Test
    fun `kotlin text parses to a tree with node types, offsets and texts`() {
        val text = "package p\n\nfun f(x: Int) {\n    if (x > 0) { g(x) }\n}\n"
        val root = parse2(KotlinPsiParser(), text)
        assertEquals(KtNodeTypes.KT_FILE, root.type)
        val function = root.findFirstChild(KtNodeTypes.FUN)!!
        assertEquals("f", function.findFirstChild(KtTokens.IDENTIFIER)!!.textAsStr)
        // Offsets are Long here, so the Int index is widened before comparing.
        assertEquals(text.indexOf("fun").toLong(), function.startOffset)
        // All nodes covering the offset are returned; the last of them is the innermost leaf, the
        // identifier g.
        val leaf = root.descendantsByOffset(text.indexOf("g(x)")).last()
        assertEquals(KtTokens.IDENTIFIER, leaf.type)
        // Ancestors run from the leaf outwards, so the enclosing if comes before the function.
        assertEquals(listOf(KtNodeTypes.IF, KtNodeTypes.FUN), leaf.ancestors().map { it.type }.filter { it == KtNodeTypes.IF || it == KtNodeTypes.FUN }.toList())
    }

    @Test
    fun `java text parses with code blocks expanded, basic types matching, errors as error nodes`() {
        val root = parse2(JavaPsiParser(), "class A { void m() { for (int i = 0; i < 3; i++) { run(i); } } }")
        val types = root.descendants().map { it.type }.toList()
        // The class and parameter list use BASIC_ element types while the method uses METHOD. Code
        // matching by type has to use these exact constants.
        assertTrue(JavaElementType.BASIC_CLASS in types && JavaElementType.METHOD in types)
        // The method body is parsed down to its for statement rather than kept as one unparsed
        // block.
        assertTrue(JavaElementType.BASIC_CODE_BLOCK in types && JavaElementType.BASIC_FOR_STATEMENT in types)
        // The BASIC_ parameter list type still prints as PARAMETER_LIST.
        assertEquals("PARAMETER_LIST", root.descendants().first { it.type == JavaElementType.BASIC_PARAMETER_LIST }.type.toString())
        // Broken input still yields a tree, with error element nodes where parsing failed.
        val broken = parse2(KotlinPsiParser(), "fun f( {")
        assertTrue(broken.descendants().any { it.type == TokenType.ERROR_ELEMENT })
    }

    @Test
    fun `python text parses through tree-sitter into the element types the code reads, whitespace and offsets kept`() {
        // One sample covers aliased, relative and star imports, a non-ASCII class name, a
        // docstring, a default, a keyword-only marker, a lambda, a comment and a keyword argument.
        val text = "import os.path as p, sys\nfrom ..pkg.mod import a as b\nfrom x import *\n\nclass Größe(Base):\n    \"\"\"Doc.\"\"\"\n" +
            "    def f(self, x: int = 1, *, y):\n        z = lambda q: q + 1  # note\n        return g(x, key=z)\n"
        val root = parse2(PythonPsiParser(), text)
        assertEquals(PyFileElementType, root.type)
        // All whitespace is kept in the tree, so the root's text equals the input exactly.
        assertEquals(text, root.textAsStr)
        fun all(type: fleet.com.intellij.psi.tree.IElementType) = root.descendants().filter { it.type == type }.map { it.textAsStr }.toList()
        assertEquals(listOf("os.path as p", "sys", "a as b"), all(PyElementTypes.IMPORT_ELEMENT))
        // Import aliases p and b count as targets just like the assignment target z. The imported
        // names themselves do not.
        assertEquals(listOf("p", "b", "z"), all(PyElementTypes.TARGET_EXPRESSION))
        val from = root.findFirstChild(PyElementTypes.FROM_IMPORT_STATEMENT)!!
        // Each leading dot of a relative import is its own child, while the dotted module name
        // pkg.mod is a single child between whitespace children.
        assertEquals(listOf("from", " ", ".", ".", "pkg.mod", " ", "import"), from.children().map { it.textAsStr }.take(7).toList())
        assertEquals(listOf("*"), all(PyElementTypes.STAR_IMPORT_ELEMENT))
        val clazz = root.findFirstChild(PyElementTypes.CLASS_DECLARATION)!!
        assertEquals("Größe", clazz.findFirstChild(PyTokenTypes.IDENTIFIER)!!.textAsStr)
        assertEquals(listOf("\"\"\"Doc.\"\"\""), all(PyTokenTypes.DOCSTRING))
        // A parameter's text includes its annotation and default. The lambda's q counts as a named
        // parameter too.
        assertEquals(listOf("self", "x: int = 1", "y", "q"), all(PyElementTypes.NAMED_PARAMETER))
        assertEquals(listOf("*"), all(PyElementTypes.SINGLE_STAR_PARAMETER))
        assertEquals(listOf("lambda q: q + 1"), all(PyElementTypes.LAMBDA_EXPRESSION))
        assertEquals(listOf("key=z"), all(PyElementTypes.KEYWORD_ARGUMENT_EXPRESSION))
        assertEquals(listOf("# note"), all(PyTokenTypes.END_OF_LINE_COMMENT))
        // The call's offset equals the character index of "g(x", even though "Größe" appears
        // earlier, so offsets count characters, not UTF-8 bytes.
        assertEquals(text.indexOf("g(x"), root.descendants().first { it.type == PyElementTypes.CALL_EXPRESSION }.startOffset.toInt())
        // A line break token holds the following indentation as well.
        assertTrue(root.descendants().any { it.type == PyTokenTypes.LINE_BREAK && it.textAsStr == "\n        " })
    }

    @Test
    fun `javascript and typescript parse through tree-sitter into the shapes the symbol collectors and reference providers read`() = runBlocking {
        val dir = Files.createTempDirectory("js")
        // The class method hides a function inside an if, and the object literal has a plain key
        // and a method, which tests what symbol collection reaches.
        val js = dir.resolve("a.js").apply {
            writeText("import def, { x as y } from './m'\nclass A extends B {\n  m(p) { if (p) { function hidden() {} } }\n}\n" +
                "function f(a, b = 1, ...rest) { return a.b.c(d()) }\nconst o = { k: 1, g() {} }\n")
        }
        val ts = dir.resolve("b.ts").apply { writeText("class C {\n  field: number = 1\n  run(n: number): void { go(n) }\n}\nfunction top(x?: string) {}\n") }
        // Each language maps to a factory for its parser: Jsx for JavaScript and Tx for
        // TypeScript.
        val nodes = CachedSyntaxNodeProvider(JVMLanguageProvider, JVMDocumentProvider, mapOf(Language.JavaScript to { JsxPsiParser() }, Language.TypeScript to { TxPsiParser() }))
        val jsSymbols = JavascriptSymbolCollector(JVMLanguageProvider, JVMDocumentProvider, nodes).collectSymbols(js)
        // The superclass B, the constant o and the function hidden inside the if block are not
        // among the collected symbols.
        assertEquals(listOf("A", "m", "p", "f", "a", "b", "rest", "k", "g"), jsSymbols.map { it.name })
        // A class symbol's offset is where its name starts, not where the class keyword is.
        assertEquals(js.readText().indexOf("A extends"), jsSymbols.first().offset)
        val tsSymbols = TypescriptSymbolCollector(JVMLanguageProvider, JVMDocumentProvider, nodes).collectSymbols(ts)
        assertEquals(listOf("C" to "CLASS", "field" to "FIELD", "run" to "FUNCTION", "n" to "PARAMETER", "top" to "FUNCTION", "x" to "PARAMETER"),
            tsSymbols.map { it.name to it.type })
        val references = JavascriptReferenceProviderForRepoMap(JVMLanguageProvider, JVMDocumentProvider, nodes)
        // From a.b.c(d()) only the called names c and d come back as references.
        assertEquals(listOf("c", "d"), references.collectReferences(js).toList().map { it.textAsStr })
        val root = nodes.parse(js.readText(), Language.JavaScript)
        assertEquals(js.readText(), root.textAsStr)
        val import = root.findFirstChild(BasicJavaScriptStubElementTypes.IMPORT_DECLARATION)!!
        // The string literal keeps its quotes.
        assertEquals("'./m'", import.findFirstChild(BasicJavaScriptStubElementTypes.FROM_CLAUSE)!!.findFirstChild(JSTokenTypes.STRING_LITERAL)!!.textAsStr)
        assertEquals("y", import.findFirstChild(BasicJavaScriptStubElementTypes.NAMED_IMPORTS)!!.descendants().first { it.type == BasicJavaScriptStubElementTypes.IMPORT_SPECIFIER_ALIAS }.textAsStr)
        val importing = dir.resolve("i.js").apply {
            // The sample mixes default, named, namespace, destructured require and dynamic import
            // with options. It also puts a require inside a function.
            writeText("import d, { x as y } from './m'\nimport * as ns from 'lib/sub'\nconst { a, b: c } = require('pkg')\n" +
                "const j = await import('./data.json', { with: { type: 'json' } })\nfunction f() { require('inner') }\n")
        }
        val imports = PsiJavaScriptImportsProvider(JVMDocumentProvider, JVMLanguageProvider, nodes).collectImports(importing).toList()
        // Sources are compared with "." parts dropped, so './m' becomes m. The require inside f is
        // not collected, and the dynamic import's symbol is the variable j.
        assertEquals(listOf("m:d:null", "m:x:y", "lib/sub:*:ns", "pkg:a:null", "pkg:b:c", "data.json:j:null"),
            imports.map { "${it.source.filter { part -> part != "." }.joinToString("/")}:${it.symbol}:${it.alias}" })
        // An options value is Left when it is a nested object and Right when it is a plain value,
        // as with type: json.
        val options = (imports.last().metadata as JavaScriptImportMetadata).options!!.entries.getValue("with") as Either.Left
        assertEquals(Either.Right("json"), options.value.entries["type"])
    }
}
