package ai.grazie.code.features.kotlin.cli.completion.splitting

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.KtNodeTypes

/**
 * A function which checks if a PSI accessor is a `CATCH` node
 */
internal object KotlinBlockFindEnclosingScopeCatchBlocksClosure : (SyntaxNode) -> Boolean {
	/**
	 * Matches the CATCH node itself, not the block inside it, so callers still need to descend to
	 * reach its body.
	 */
	override operator fun invoke(it: SyntaxNode): Boolean {
		return it.type == KtNodeTypes.CATCH
	}
}
