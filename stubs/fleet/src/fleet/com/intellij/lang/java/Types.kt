// Stand-in for the parser API (fleet.*): IntelliJ's real Java parser definition.
package fleet.com.intellij.lang.java

typealias JavaParserDefinition = org.jetbrains.kotlin.com.intellij.lang.java.JavaParserDefinition
