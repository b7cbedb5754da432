package fleet

import ai.grazie.code.features.java.JavaPsiParser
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
        assertEquals(text.indexOf("fun").toLong(), function.startOffset)
        val leaf = root.descendantsByOffset(text.indexOf("g(x)")).last()
        assertEquals(KtTokens.IDENTIFIER, leaf.type)
        assertEquals(listOf(KtNodeTypes.IF, KtNodeTypes.FUN), leaf.ancestors().map { it.type }.filter { it == KtNodeTypes.IF || it == KtNodeTypes.FUN }.toList())
    }

    @Test
    fun `java text parses with code blocks expanded, basic types matching, errors as error nodes`() {
        val root = parse2(JavaPsiParser(), "class A { void m() { for (int i = 0; i < 3; i++) { run(i); } } }")
        val types = root.descendants().map { it.type }.toList()
        assertTrue(JavaElementType.BASIC_CLASS in types && JavaElementType.METHOD in types)
        assertTrue(JavaElementType.BASIC_CODE_BLOCK in types && JavaElementType.BASIC_FOR_STATEMENT in types)
        assertEquals("PARAMETER_LIST", root.descendants().first { it.type == JavaElementType.BASIC_PARAMETER_LIST }.type.toString())
        val broken = parse2(KotlinPsiParser(), "fun f( {")
        assertTrue(broken.descendants().any { it.type == TokenType.ERROR_ELEMENT })
    }

    @Test
    fun `python text parses through tree-sitter into the element types the code reads, whitespace and offsets kept`() {
        val text = "import os.path as p, sys\nfrom ..pkg.mod import a as b\nfrom x import *\n\nclass Größe(Base):\n    \"\"\"Doc.\"\"\"\n" +
            "    def f(self, x: int = 1, *, y):\n        z = lambda q: q + 1  # note\n        return g(x, key=z)\n"
        val root = parse2(PythonPsiParser(), text)
        assertEquals(PyFileElementType, root.type)
        assertEquals(text, root.textAsStr)
        fun all(type: fleet.com.intellij.psi.tree.IElementType) = root.descendants().filter { it.type == type }.map { it.textAsStr }.toList()
        assertEquals(listOf("os.path as p", "sys", "a as b"), all(PyElementTypes.IMPORT_ELEMENT))
        assertEquals(listOf("p", "b", "z"), all(PyElementTypes.TARGET_EXPRESSION))
        val from = root.findFirstChild(PyElementTypes.FROM_IMPORT_STATEMENT)!!
        assertEquals(listOf("from", " ", ".", ".", "pkg.mod", " ", "import"), from.children().map { it.textAsStr }.take(7).toList())
        assertEquals(listOf("*"), all(PyElementTypes.STAR_IMPORT_ELEMENT))
        val clazz = root.findFirstChild(PyElementTypes.CLASS_DECLARATION)!!
        assertEquals("Größe", clazz.findFirstChild(PyTokenTypes.IDENTIFIER)!!.textAsStr)
        assertEquals(listOf("\"\"\"Doc.\"\"\""), all(PyTokenTypes.DOCSTRING))
        assertEquals(listOf("self", "x: int = 1", "y", "q"), all(PyElementTypes.NAMED_PARAMETER))
        assertEquals(listOf("*"), all(PyElementTypes.SINGLE_STAR_PARAMETER))
        assertEquals(listOf("lambda q: q + 1"), all(PyElementTypes.LAMBDA_EXPRESSION))
        assertEquals(listOf("key=z"), all(PyElementTypes.KEYWORD_ARGUMENT_EXPRESSION))
        assertEquals(listOf("# note"), all(PyTokenTypes.END_OF_LINE_COMMENT))
        assertEquals(text.indexOf("g(x"), root.descendants().first { it.type == PyElementTypes.CALL_EXPRESSION }.startOffset.toInt())
        assertTrue(root.descendants().any { it.type == PyTokenTypes.LINE_BREAK && it.textAsStr == "\n        " })
    }
}
