// Stand-in for the parser API the project's code reads syntax trees through (fleet.*), which can't be
// had: a syntax node over the real IntelliJ AST that kotlin-compiler-embeddable builds.
package fleet.com.jetbrains.lang.syntax

import fleet.com.intellij.psi.tree.IElementType
import org.jetbrains.kotlin.com.intellij.lang.ASTNode

/**
 * A node of a parsed file: its element type, text and offsets in the file, and its tree neighbours.
 * Two nodes are equal when they stand for the same tree node.
 */
class SyntaxNode(val astNode: ASTNode) {
    val type: IElementType get() = astNode.elementType
    val text: CharSequence get() = astNode.chars
    val textAsStr: String get() = astNode.text
    val startOffset: Long get() = astNode.startOffset.toLong()
    val endOffset: Long get() = (astNode.startOffset + astNode.textLength).toLong()

    val children: List<SyntaxNode>
        get() = generateSequence(astNode.firstChildNode) { it.treeNext }.map(::SyntaxNode).toList()

    fun parent(): SyntaxNode? = astNode.treeParent?.let(::SyntaxNode)
    fun lastChild(): SyntaxNode? = astNode.lastChildNode?.let(::SyntaxNode)
    fun firstChild(): SyntaxNode? = astNode.firstChildNode?.let(::SyntaxNode)
    fun prevSibling(): SyntaxNode? = astNode.treePrev?.let(::SyntaxNode)
    fun nextSibling(): SyntaxNode? = astNode.treeNext?.let(::SyntaxNode)

    /** The child holding [offset]; null where none does. */
    fun childByOffset(offset: Long): SyntaxNode? = children.firstOrNull { offset >= it.startOffset && offset < it.endOffset }

    override fun equals(other: Any?): Boolean = other is SyntaxNode && other.astNode === astNode
    override fun hashCode(): Int = System.identityHashCode(astNode)
    override fun toString(): String = "$type[$startOffset, $endOffset)"
}

val SyntaxNode.length: Int get() = (endOffset - startOffset).toInt()

fun SyntaxNode.children(): Sequence<SyntaxNode> = generateSequence(astNode.firstChildNode) { it.treeNext }.map(::SyntaxNode)


/**
 * This node and its descendants in pre-order. A node [descend] rejects is left out with everything
 * below it.
 */
fun SyntaxNode.descendants(descend: (SyntaxNode) -> Boolean = { true }): Sequence<SyntaxNode> = sequence {
    val stack = ArrayDeque<SyntaxNode>()
    stack.addLast(this@descendants)
    while (stack.isNotEmpty()) {
        val node = stack.removeLast()
        if (!descend(node)) continue
        yield(node)
        node.children.asReversed().forEach { stack.addLast(it) }
    }
}

/** The nodes whose range holds [offset], from this node down to the leaf. */
fun SyntaxNode.descendantsByOffset(offset: Int): Sequence<SyntaxNode> = generateSequence(takeIf { offset in startOffset..endOffset }) { node ->
    node.children().firstOrNull { offset >= it.startOffset && offset < it.endOffset }
        ?: node.children().lastOrNull { offset == it.endOffset.toInt() && it.length > 0 }
}

/** The parents of this node up to the root, starting with this node where [withSelf]. */
fun SyntaxNode.ancestors(withSelf: Boolean = false): Sequence<SyntaxNode> =
    generateSequence(if (withSelf) this else parent()) { it.parent() }

fun SyntaxNode.findFirstChild(type: IElementType): SyntaxNode? = children().firstOrNull { it.type == type }
fun SyntaxNode.findFirstChild(predicate: (SyntaxNode) -> Boolean): SyntaxNode? = children().firstOrNull(predicate)
fun SyntaxNode.findLastChild(type: IElementType): SyntaxNode? = children().lastOrNull { it.type == type }
fun SyntaxNode.findLastChild(predicate: (SyntaxNode) -> Boolean): SyntaxNode? = children().lastOrNull(predicate)
