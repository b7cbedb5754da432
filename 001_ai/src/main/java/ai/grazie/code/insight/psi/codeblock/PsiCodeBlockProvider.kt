package ai.grazie.code.insight.psi.codeblock

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.insight.model.BlockTypeOptions
import ai.grazie.code.insight.model.CodeBlock
import ai.grazie.code.insight.model.CodeBlockProvider
import ai.grazie.code.insight.model.CodeBlockTree
import ai.grazie.code.insight.model.CodeElement
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.startOffsetAsInt

import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.parsing.builder.parse2
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild

import java.util.ArrayDeque

/**
 * implements [CodeBlockProvider] and can collect [CodeBlocks][CodeBlock] using [fleet.com.intellij.psi.FleetPsiParser]
 * it extracts all found [CodeBlocks][CodeBlock] using descendants
 * and extracts codeBlockType, identifier, content from found [CodeBlocks][CodeBlock] using [extractCodeBlock]
 * this class can also collect [CodeBlockTree] as result instead
 * child classes should implement [extractCodeBlock] and CodeBlockProvider methods
 */
abstract class PsiCodeBlockProvider<Path>(
  private val documentProvider: DocumentProvider<Path, *>,
) : CodeBlockProvider<Path> {

  abstract val parser: FleetPsiParser

  abstract val ignoredTypes: TokenSet
  abstract val matchedTypes: TokenSet

  override suspend fun collectCodeBlockSequence(file: Path, typeOptions: BlockTypeOptions): Sequence<CodeBlock> {
    // A file with no document text yields an empty sequence rather than failing.
    val documentText = Documents.charsByPath(documentProvider, file) ?: return emptySequence()
    val fileAST = parser.parse2(documentText)

    return fileAST.descendants(PsiCodeBlockProviderCollectCodeBlockSequenceClosure2(this))
      .filter(PsiCodeBlockProviderCollectCodeBlockSequenceClosure3(this))
      .mapNotNull(PsiCodeBlockProviderCollectCodeBlockSequenceClosure4(this))
      .filter(PsiCodeBlockProviderCollectCodeBlockSequenceClosure5(typeOptions))
  }

  abstract fun extractCodeBlock(node: SyntaxNode): CodeBlock?

  protected open fun collectChildCodeBlockNodes(
    node: SyntaxNode,
  ): Sequence<SyntaxNode> = node
    .children()
    .filter { !it.elementTypeIn(ignoredTypes) && it.elementTypeIn(matchedTypes) }

  suspend fun collectCodeBlockTreeSequence(
    file: Path,
    typeOptions: BlockTypeOptions,
  ): Sequence<CodeBlockTree> {
    val documentText = Documents.charsByPath(documentProvider, file) ?: return emptySequence()
    val fileAST = parser.parse2(documentText)

    val topLevelCodeBlockNodes = collectChildCodeBlockNodes(fileAST)
    return collectCodeBlockTreeSequenceImpl(topLevelCodeBlockNodes, typeOptions)
  }

  fun collectCodeBlockTreeSequence(
    topLevelNode: SyntaxNode,
    typeOptions: BlockTypeOptions,
  ): Sequence<CodeBlockTree> = collectCodeBlockTreeSequenceImpl(
    topLevelNodes = sequenceOf(topLevelNode),
    typeOptions = typeOptions
  )

  /*
    Logic to retrieve a code block tree from top level nodes
    As we can't place elements as elements of code block tree at any nesting level immediately in collectCodeBlockTreeSequence function,
        we need some kind of DFS/BFS algorithm
    But coroutine.yield call allows us to stop execution when we have a tree, so we can zip list and stack operations into one function
    Order of code block list is preserved
    Algorithm invariants:
      - left of ArrayDeque<[currentNode, parent]> has always topLevelNode
      - codeBlockTree operation is executed if and only if node doesn't have not processed children
      - node can't be in [remainedNodes > 1] more then one time (code block logic)
      - once node is added to [processedNodes], its code block tree (if any) is either yielded or added to the parent node code block list
   */
  private fun collectCodeBlockTreeSequenceImpl(
    topLevelNodes: Sequence<SyntaxNode>,
    typeOptions: BlockTypeOptions,
  ): Sequence<CodeBlockTree> = sequence {
    for (topLevelNode in topLevelNodes) {
      val remainedNodes: ArrayDeque<Node> = ArrayDeque(listOf(Node(topLevelNode, null)))
      val innerCodeBlockLists = mutableMapOf<SyntaxNode, MutableList<CodeBlockTree>>(topLevelNode to mutableListOf())
      val processedNodes: MutableSet<SyntaxNode> = mutableSetOf()

      // Depth-first walk: a node stays on the stack until every matched child has been processed,
      // so each tree is built only after all of its children's trees exist.
      while (remainedNodes.isNotEmpty()) {
        // Peek, not pop: a node with unprocessed children must stay on the stack and be revisited
        // once those children are done.
        val (currentNode, parentNode) = remainedNodes.peekLast()!!
        val currentInnerCodeBlockList = innerCodeBlockLists[currentNode]!!

        // Children already in processedNodes are skipped, so a revisited parent sees an empty list
        // only after all its children have finished.
        val unprocessedChildren =
          collectChildCodeBlockNodes(currentNode)
            .filter { !processedNodes.contains(it) }
            .toList()

        if (unprocessedChildren.isEmpty()) {
          remainedNodes.removeLast()
          val codeBlock = extractCodeBlock(currentNode)
          processedNodes.add(currentNode)

          // A null block is still marked processed so its parent can finish, but its collected
          // child trees are discarded.
          if (codeBlock == null) continue // statements are not always code blocks

          // Children are pushed in order and popped from the end, so the last child finishes
          // first; reversing restores source order, e.g. children A, B, C are added as C, B, A and
          // reversed to A, B, C.
          val blockTree = CodeBlockTree(codeBlock, currentInnerCodeBlockList.reversed())
          // Only a top-level node whose type is in supportedTypes is yielded; any other tree is
          // attached to its parent's list instead.
          if (currentNode in topLevelNodes && codeBlock.blockType in typeOptions.supportedTypes) {
            yield(blockTree)
          } else {
            // A top-level node has a null parent, so a top-level block of an unsupported type is
            // dropped along with its subtree.
            parentNode?.let { innerCodeBlockLists[parentNode]?.add(blockTree) }
          }
        } else {
          for (node in unprocessedChildren) {
            remainedNodes.addLast(Node(node, currentNode))
            // putIfAbsent keeps any list a node has already started collecting if it is reached
            // again.
            innerCodeBlockLists.putIfAbsent(node, mutableListOf())
          }
        }
      }
    }
  }

  protected fun SyntaxNode.firstChildToCodeElement(type: IElementType): CodeElement? =
    findFirstChild(type)?.let {
      sequenceOf(it).toCodeElement()
    }

  protected fun SyntaxNode.childrenToCodeElement(filter: (SyntaxNode) -> Boolean): CodeElement? =
    children().filter { filter(it) }.toCodeElement()

  /**
   * The offset comes from the first non-blank node, so leading whitespace is kept in the code but
   * does not shift the offset; if every node is blank, the result is null.
   */
  protected fun Sequence<SyntaxNode>.toCodeElement(): CodeElement? =
    firstOrNull { !it.text.isBlank() }?.startOffsetAsInt?.let { offset ->
      CodeElement(code = joinToString(separator = "", transform = PsiCodeBlockProviderToCodeElementClosure), offset = offset)
    }

  protected fun Iterable<SyntaxNode>.toCodeElement(): CodeElement? =
    asSequence().toCodeElement()

  protected fun SyntaxNode.getIdentifier(identifier: IElementType) = firstChildToCodeElement(identifier)

  // The same helpers in plain form, as the JavaScript provider calls them.
  @JvmName("firstChildOfToCodeElement") protected fun firstChildToCodeElement(node: SyntaxNode, type: IElementType): CodeElement? = node.firstChildToCodeElement(type)
  @JvmName("nodesToCodeElement") protected fun toCodeElement(nodes: Sequence<SyntaxNode>): CodeElement? = nodes.toCodeElement()
  @JvmName("identifierOf") protected fun getIdentifier(node: SyntaxNode, identifier: IElementType): CodeElement? = node.getIdentifier(identifier)


  private data class Node(
    val node: SyntaxNode,
    val parent: SyntaxNode?,
  )
}
