// Stand-in for the parser API (fleet.*): IntelliJ's real Java language levels.
package fleet.com.intellij.pom.java

typealias LanguageLevel = org.jetbrains.kotlin.com.intellij.pom.java.LanguageLevel
