// Stand-in for the parser API (fleet.*): the Go element types the project's Go reference provider reads.
// No file parses Go (no parser nor symbol collector is registered for it), so these are the types alone.
package fleet.com.goide

import fleet.com.intellij.psi.tree.IElementType
import org.jetbrains.kotlin.com.intellij.lang.Language

object GoLanguage : Language("Go")

object GoTypes {
    @JvmField val CALL_EXPR = IElementType("CALL_EXPR", GoLanguage)
    @JvmField val REFERENCE_EXPRESSION = IElementType("REFERENCE_EXPRESSION", GoLanguage)
    @JvmField val IDENTIFIER = IElementType("IDENTIFIER", GoLanguage)
}
