package ai.grazie.code.features.kotlin.cli.completion.splitting

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.KtNodeTypes

/**
 * A function which checks if a PSI accessor is a `BLOCK` node
 */
internal object KotlinBlockFindEnclosingScopeBlockPredicateClosure : (SyntaxNode) -> Boolean {
	/**
	 * Compares the node's own type only and does not look at its children or ancestors.
	 */
	override operator fun invoke(it: SyntaxNode): Boolean {
		return it.type == KtNodeTypes.BLOCK
	}
}
