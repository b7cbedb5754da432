/*
 * Checks the syntax-node helpers on one Kotlin snippet parsed through a CachedSyntaxNodeProvider.
 * The helpers covered are leaf lookup by offset, containment and root checks, ancestor type
 * checks, and a visit that skips chosen subtrees. It also checks that parsing the same text twice
 * gives the identical root.
 */
package fleet

import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.findLeaf
import ai.grazie.code.insight.psi.findRoot
import ai.grazie.code.insight.psi.getTextAsStr
import ai.grazie.code.insight.psi.isInheritorOfAny
import ai.grazie.code.insight.psi.isInside
import ai.grazie.code.insight.psi.isRoot
import ai.grazie.code.insight.psi.visitDescendants
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import fleet.com.intellij.psi.tree.TokenSet
import fleet.org.jetbrains.kotlin.KotlinPsiParser
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens
import kotlinx.coroutines.runBlocking
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertSame
import kotlin.test.assertTrue

class SyntaxHelpersTest {
    /**
     * Only Kotlin has a parser here, so only Kotlin text can be parsed in this test.
     */
    private val provider = CachedSyntaxNodeProvider<Path>(JVMLanguageProvider, JVMDocumentProvider, mapOf(Language.Kotlin to { KotlinPsiParser() }))
    /**
     * The snippet holds a string, a comment, a property and a call, so offsets can land in each
     * kind of place.
     */
    private val text = "fun f() {\n    val s = \"in string\" // note\n    g(s)\n}\n"

    @Test
    fun `leaves, containment and inheritance follow the tree`() = runBlocking<Unit> {
        val root = provider.parse(text, Language.Kotlin)
        // Parsing equal text again returns the cached root object itself.
        assertSame(root, provider.parse(text, Language.Kotlin))
        val leaf = root.findLeaf(text.indexOf("g(s)"))!!
        assertEquals("g", leaf.getTextAsStr())
        assertTrue(leaf.isInside(root) && !root.isInside(leaf))
        assertTrue(root.isRoot() && leaf.findRoot() == root)
        val stringLeaf = root.findLeaf(text.indexOf("string"))!!
        // A leaf inside the string literal has a STRING_TEMPLATE ancestor, while the call's
        // identifier does not.
        assertTrue(stringLeaf.isInheritorOfAny(TokenSet.create(KtNodeTypes.STRING_TEMPLATE)))
        assertFalse(leaf.isInheritorOfAny(TokenSet.create(KtNodeTypes.STRING_TEMPLATE)))
        val visited = mutableListOf<String>()
        // The predicate stops descent into the property, so the declared s is skipped. The s that
        // is recorded comes from g(s).
        root.visitDescendants({ it.type != KtNodeTypes.PROPERTY }) { if (it.type == KtTokens.IDENTIFIER) visited += it.getTextAsStr() }
        assertEquals(listOf("f", "g", "s"), visited)
    }
}
