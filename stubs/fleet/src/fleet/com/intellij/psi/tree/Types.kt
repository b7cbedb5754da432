// Stand-in for the parser API (fleet.*): element and token types are IntelliJ's real ones from
// kotlin-compiler-embeddable.
package fleet.com.intellij.psi.tree

typealias IElementType = org.jetbrains.kotlin.com.intellij.psi.tree.IElementType
typealias TokenSet = org.jetbrains.kotlin.com.intellij.psi.tree.TokenSet
typealias ParentAwareTokenSet = org.jetbrains.kotlin.com.intellij.psi.tree.ParentAwareTokenSet
