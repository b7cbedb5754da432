package fleet

import ai.grazie.code.features.java.JavaPsiParser
import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.jetbrains.lang.parsing.builder.parse2
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.descendantsByOffset
import fleet.com.jetbrains.lang.syntax.findFirstChild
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
}
