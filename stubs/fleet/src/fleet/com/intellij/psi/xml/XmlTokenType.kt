// Stand-in for the parser API (fleet.*): the XML whitespace token the project's JSElementTypes reads.
package fleet.com.intellij.psi.xml

import fleet.com.intellij.lang.javascript.JSElementType
import fleet.com.intellij.psi.tree.IElementType

object XmlTokenType {
    @JvmField val XML_REAL_WHITE_SPACE: IElementType = JSElementType("XML_REAL_WHITE_SPACE")
}
