package ai.grazie.code.features.kotlin.cli.completion.splitting

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.org.jetbrains.kotlin.KtNodeTypes

/**
 * A function transforming a PSI accessor to its first `BLOCK` child or `null` if none
 */
internal object KotlinBlockFindEnclosingScopeClosure4 : (SyntaxNode) -> SyntaxNode? {
	/**
	 * Returns null when the accessor has no BLOCK child, so callers must handle a missing body
	 * such as an expression-bodied accessor.
	 */
	override operator fun invoke(accessor: SyntaxNode): SyntaxNode? {
		return accessor.findFirstChild(KtNodeTypes.BLOCK)
	}
}
