// Stand-in for the parser API (fleet.*): the kinds of JavaScript element types that the project's
// JSElementTypes gathers by class.
package fleet.com.intellij.lang.javascript.types

import fleet.com.intellij.lang.javascript.JSElementType

class JSBlockStatementElementType(debugName: String) : JSElementType(debugName)
class JSPropertyElementType(debugName: String) : JSElementType(debugName)
class JSFunctionPropertyElementType(debugName: String) : JSElementType(debugName)
class JSWhiteSpaceTokenType(debugName: String) : JSElementType(debugName)
