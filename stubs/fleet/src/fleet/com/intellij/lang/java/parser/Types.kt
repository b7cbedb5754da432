// Stand-in for the parser API (fleet.*): IntelliJ's real Java parser.
package fleet.com.intellij.lang.java.parser

typealias JavaParser = org.jetbrains.kotlin.com.intellij.lang.java.parser.JavaParser
typealias BasicJavaParserUtil = org.jetbrains.kotlin.com.intellij.lang.java.parser.BasicJavaParserUtil
