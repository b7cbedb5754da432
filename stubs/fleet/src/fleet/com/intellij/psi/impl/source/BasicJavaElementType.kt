// Stand-in for the parser API (fleet.*): the BASIC_ Java types, mapped onto the types a real parse puts
// on the tree (see JavaElementType).
package fleet.com.intellij.psi.impl.source

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.ParentAwareTokenSet

object BasicJavaElementType {
    @JvmField val BASIC_CODE_BLOCK: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.CODE_BLOCK
}

object BasicJavaDocElementType {
    @JvmField val DOC_COMMENT: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaDocElementType.DOC_COMMENT
}

object BasicElementTypes {
    @JvmField val BASIC_JAVA_STATEMENT_BIT_SET: ParentAwareTokenSet =
        ParentAwareTokenSet.create(org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.ElementType.JAVA_STATEMENT_BIT_SET)
}
