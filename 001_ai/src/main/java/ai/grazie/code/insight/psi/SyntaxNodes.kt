package ai.grazie.code.insight.psi

import ai.grazie.code.insight.model.ResolveProvider
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendantsByOffset
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Helpers over the syntax nodes of a parsed file. */

fun SyntaxNode?.elementTypeIn(types: TokenSet): Boolean = this != null && type in types
fun SyntaxNode?.elementTypeIn(types: fleet.com.intellij.psi.tree.ParentAwareTokenSet): Boolean = this != null && types.contains(type)
/**
 * Renamed on the JVM since the nullable-receiver extension above compiles to the same
 * elementTypeIn(SyntaxNode, TokenSet).
 */
@JvmName("typeIn")
fun elementTypeIn(node: SyntaxNode, types: TokenSet): Boolean = node.elementTypeIn(types)

fun SyntaxNode.getTextAsStr(): String = textAsStr

/**
 * Renamed on the JVM: it would otherwise share the extension's signature getTextAsStr(SyntaxNode).
 */
@JvmName("textOf")
fun getTextAsStr(node: SyntaxNode): String = node.textAsStr


/**
 * The getters get their own JVM names because startOffsetAsInt would compile to
 * getStartOffsetAsInt(SyntaxNode), as the function below does.
 */
val SyntaxNode.startOffsetAsInt: Int
    @JvmName("startOffsetInt") get() = startOffset.toInt()
val SyntaxNode.endOffsetAsInt: Int
    @JvmName("endOffsetInt") get() = endOffset.toInt()
fun SyntaxNode.getStartOffsetAsInt(): Int = startOffset.toInt()
fun SyntaxNode.getEndOffsetAsInt(): Int = endOffset.toInt()

@JvmName("startOffsetOf")
fun getStartOffsetAsInt(node: SyntaxNode): Int = node.getStartOffsetAsInt()

@JvmName("endOffsetOf")
fun getEndOffsetAsInt(node: SyntaxNode): Int = node.getEndOffsetAsInt()

fun SyntaxNode.isRoot(): Boolean = parent() == null
fun SyntaxNode.findRoot(): SyntaxNode = ancestors(withSelf = true).last()

@JvmName("rootOf")
fun findRoot(node: SyntaxNode): SyntaxNode = node.findRoot()

/** The leaf whose range holds [offset] (at a boundary, the one that starts there). */
fun SyntaxNode.findLeaf(offset: Int): SyntaxNode? = descendantsByOffset(offset).lastOrNull()?.takeIf { it.children.isEmpty() }

/** Whether this node lies within [other]'s range. */
fun SyntaxNode.isInside(other: SyntaxNode): Boolean = startOffset >= other.startOffset && endOffset <= other.endOffset

/** Whether [node]'s range holds this offset. */
fun Int.isInside(node: SyntaxNode): Boolean = this >= node.startOffset && this < node.endOffset

/** Whether this node or one of its parents is of a type in [types]. */
fun SyntaxNode.isInheritorOfAny(types: TokenSet): Boolean = ancestors(withSelf = true).any { it.type in types }

/**
 * Visits this node and its descendants in pre-order with [visitor]; a node [filter] rejects is
 * skipped with everything below it.
 */
fun SyntaxNode.visitDescendants(filter: (SyntaxNode) -> Boolean, visitor: (SyntaxNode) -> Unit) {
    if (!filter(this)) return
    visitor(this)
    children().forEach { it.visitDescendants(filter, visitor) }
}

/** Resolves reference nodes through this offset-keyed resolver, at each node's start offset. */
fun <Path> ResolveProvider<Path, Long>.useNodeStartOffsetAsReference(): ResolveProvider<Path, SyntaxNode> = let { resolver ->
    object : ResolveProvider<Path, SyntaxNode> {
        override suspend fun isApplicable(path: Path): Boolean = resolver.isApplicable(path)
        // The node's start offset stands in for a caret placed at the reference.
        override suspend fun resolve(path: Path, caretOffset: SyntaxNode) = resolver.resolve(path, caretOffset.startOffset)
    }
}

operator fun TokenSet.plus(type: IElementType): TokenSet = TokenSet.orSet(this, TokenSet.create(type))
operator fun TokenSet.plus(other: TokenSet): TokenSet = TokenSet.orSet(this, other)
/**
 * Not an operator, since it takes two types; it is called as set.plus(a, b).
 */
fun TokenSet.plus(first: IElementType, second: IElementType): TokenSet = TokenSet.orSet(this, TokenSet.create(first, second))

/** The node's text (the member of the same name is used where it is visible). */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
val SyntaxNode.textAsStr: String
    /**
     * Renamed on the JVM since the getter would otherwise be getTextAsStr(SyntaxNode), like the
     * extension function.
     */
    @JvmName("textAsString") get() = astNode.text
