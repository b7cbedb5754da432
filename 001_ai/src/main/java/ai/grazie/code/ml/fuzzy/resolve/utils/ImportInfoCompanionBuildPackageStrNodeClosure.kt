/*
 * A predicate that accepts nodes whose element type prints its text form as JAVA_CODE_REFERENCE.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode

object ImportInfoCompanionBuildPackageStrNodeClosure : (SyntaxNode) -> Boolean {
    /**
     * If that type's toString output changes, every node fails this test.
     */
    override fun invoke(node: SyntaxNode): Boolean {
        // Matched by the type's string form
        return node.type.toString() == "JAVA_CODE_REFERENCE"
    }
}
