// Stand-in for the parser API (fleet.*): languages kotlin-compiler-embeddable has no parser for are
// parsed by tree-sitter grammars served from Maven Central (io.github.bonede), and each language maps
// the tree-sitter tree onto the element types the project's code reads, as an IntelliJ AST.
package fleet.com.jetbrains.lang.parsing.builder

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lexer.Lexer
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.CompositeElement
import org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.LeafPsiElement
import org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.TreeElement
import org.treesitter.TSLanguage
import org.treesitter.TSNode
import org.treesitter.TSParser

/** A tree-sitter node: its kind, the field it fills in its parent, whether it is named, and its character range. */
class TsNode(val kind: String, val field: String?, val named: Boolean, val start: Int, val end: Int, val children: List<TsNode>) {
    fun child(field: String): TsNode? = children.firstOrNull { it.field == field }
}

/** A node of the tree to build: a leaf where [children] is null. Gaps between children become whitespace leaves. */
class Tree(val type: IElementType, val start: Int, val end: Int, val children: List<Tree>? = null)

/**
 * A parser whose tree tree-sitter builds: [convert] maps the tree-sitter nodes onto trees of the
 * language's element types, [whitespace] types the text between them.
 */
abstract class TreeSitterParser : FleetPsiParser, TextParser {
    protected abstract fun language(): TSLanguage
    protected abstract val fileType: IElementType
    protected abstract fun convert(node: TsNode, text: CharSequence): List<Tree>
    protected abstract fun whitespace(text: CharSequence, start: Int, end: Int): List<Tree>

    override val comments: TokenSet get() = TokenSet.EMPTY
    override val whitespaces: TokenSet get() = TokenSet.EMPTY
    override val lexer: Lexer get() = throw UnsupportedOperationException("a tree-sitter parser has no lexer of its own")
    override fun parse(builder: PsiBuilder) = throw UnsupportedOperationException("a tree-sitter parser builds its tree itself")

    override fun parseText(text: CharSequence): SyntaxNode {
        Psi.factory // the IntelliJ application the AST's text reads need
        val string = text.toString()
        // tree-sitter reads UTF-8: the character index of each byte offset.
        val chars = IntArray(string.toByteArray().size + 1)
        var byte = 0
        string.forEachIndexed { index, char ->
            val size = when {
                char.code < 0x80 -> 1
                char.code < 0x800 -> 2
                Character.isHighSurrogate(char) -> 4
                Character.isLowSurrogate(char) -> 0
                else -> 3
            }
            repeat(size) { chars[byte + it] = index }
            byte += size
        }
        chars[byte] = string.length
        val root = TSParser().let { parser ->
            parser.setLanguage(language())
            read(parser.parseString(null, string).rootNode, null, chars)
        }
        return SyntaxNode(build(Tree(fileType, 0, text.length, root.children.flatMap { convert(it, text) }), text))
    }

    private fun read(node: TSNode, field: String?, chars: IntArray): TsNode = TsNode(
        node.type, field, node.isNamed, chars[node.startByte], chars[node.endByte],
        (0 until node.childCount).map { read(node.getChild(it), node.getFieldNameForChild(it), chars) }.filter { it.end > it.start },
    )

    private fun build(tree: Tree, text: CharSequence): TreeElement {
        val children = tree.children ?: return LeafPsiElement(tree.type, text.subSequence(tree.start, tree.end))
        val element = CompositeElement(tree.type)
        var position = tree.start
        for (child in children) {
            if (child.start > position) whitespace(text, position, child.start).forEach { element.rawAddChildren(build(it, text)) }
            element.rawAddChildren(build(child, text))
            position = child.end
        }
        if (tree.end > position) whitespace(text, position, tree.end).forEach { element.rawAddChildren(build(it, text)) }
        return element
    }
}
