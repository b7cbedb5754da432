// Stand-in for the parser API (fleet.*): the Python element types, made for the tree-sitter backend.
package fleet.com.jetbrains.python.psi

import fleet.com.intellij.psi.tree.IElementType
import org.jetbrains.kotlin.com.intellij.lang.Language

object PythonLanguage : Language("Python")

/** An element or token type of a Python syntax tree. */
open class PyElementType(debugName: String) : IElementType(debugName, PythonLanguage)

/** The type of a Python file's root. */
object PyFileElementType : PyElementType("FILE")
