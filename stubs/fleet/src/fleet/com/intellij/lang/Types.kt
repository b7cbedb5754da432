// Stand-in for the parser API (fleet.*): IntelliJ's real builder types.
package fleet.com.intellij.lang

typealias PsiBuilder = org.jetbrains.kotlin.com.intellij.lang.PsiBuilder
typealias WhitespacesBinders = org.jetbrains.kotlin.com.intellij.lang.WhitespacesBinders
