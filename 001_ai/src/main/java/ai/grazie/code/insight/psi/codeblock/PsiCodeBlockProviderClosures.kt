package ai.grazie.code.insight.psi.codeblock

import ai.grazie.code.insight.model.BlockTypeOptions
import ai.grazie.code.insight.model.CodeBlock
import ai.grazie.code.insight.psi.elementTypeIn
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/** Descends into every node but the ignored ones. */
internal class PsiCodeBlockProviderCollectCodeBlockSequenceClosure2(private val provider: PsiCodeBlockProvider<*>) : (SyntaxNode) -> Boolean {
    /**
     * Reads [ignoredTypes] from the provider on every call rather than capturing it.
     */
    override fun invoke(node: SyntaxNode): Boolean = !node.elementTypeIn(provider.ignoredTypes)
}

/** Keeps the nodes of the matched types. */
internal class PsiCodeBlockProviderCollectCodeBlockSequenceClosure3(private val provider: PsiCodeBlockProvider<*>) : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean = node.elementTypeIn(provider.matchedTypes)
}

/** The code block of a node, where it is one. */
internal class PsiCodeBlockProviderCollectCodeBlockSequenceClosure4(private val provider: PsiCodeBlockProvider<*>) : (SyntaxNode) -> CodeBlock? {
    /**
     * Null where the provider makes no block of the node, so callers can drop it.
     */
    override fun invoke(node: SyntaxNode): CodeBlock? = provider.extractCodeBlock(node)
}

/** Keeps the blocks of the asked-for kinds. */
internal class PsiCodeBlockProviderCollectCodeBlockSequenceClosure5(private val typeOptions: BlockTypeOptions) : (CodeBlock) -> Boolean {
    /**
     * A block whose kind is not in [supportedTypes] is dropped; an empty set drops every block.
     */
    override fun invoke(block: CodeBlock): Boolean = block.blockType in typeOptions.supportedTypes
}

/** A node's text, for joining nodes into one code element. */
internal object PsiCodeBlockProviderToCodeElementClosure : (SyntaxNode) -> CharSequence {
    override fun invoke(node: SyntaxNode): CharSequence = node.text
}
