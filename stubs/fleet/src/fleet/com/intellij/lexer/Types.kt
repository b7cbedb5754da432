// Stand-in for the parser API (fleet.*): IntelliJ's real lexer type.
package fleet.com.intellij.lexer

typealias Lexer = org.jetbrains.kotlin.com.intellij.lexer.Lexer
