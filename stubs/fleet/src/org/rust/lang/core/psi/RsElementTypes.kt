// Stand-in for the Rust PSI types the project's Rust reference provider reads. No file parses Rust (no
// parser nor symbol collector is registered for it), so these are the types alone.
package org.rust.lang.core.psi

import fleet.com.intellij.psi.tree.IElementType
import org.jetbrains.kotlin.com.intellij.lang.Language

object RsLanguage : Language("Rust")

object RsElementTypes {
    @JvmField val CALL_EXPR = IElementType("CALL_EXPR", RsLanguage)
    @JvmField val IDENTIFIER = IElementType("IDENTIFIER", RsLanguage)
    @JvmField val PATH = IElementType("PATH", RsLanguage)
    @JvmField val PATH_EXPR = IElementType("PATH_EXPR", RsLanguage)
}
