@file:JvmName("PsiJavaScriptImportsProviderKt")

package ai.grazie.code.features.javascript.completion.context.providers

import ai.grazie.code.features.javascript.completion.context.providers.api.DataURI
import ai.grazie.code.features.javascript.completion.context.providers.api.Either
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.getTextAsStr
import fleet.com.intellij.lang.javascript.JSFileElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import java.io.File
import java.net.URI
import java.nio.file.Paths

/**
 * True if [SyntaxNode] is a top-level node.
 */
internal fun SyntaxNode.isTopLevel(): Boolean {
  val isTop = this.parent()?.type == JSFileElementTypes.FILE
  return isTop
}

/**
 * Keeps an [Either.Left] value whole if it is a URI with a scheme, otherwise splits it into non-blank path segments;
 * an [Either.Right] data URI is mapped to its content type.
 */
internal fun extractSource(resource: Either<String, DataURI>): List<String> = when (resource) {
  is Either.Left -> (try { URI.create(resource.value) } catch (e: Exception) { null })?.scheme?.let { listOf(resource.value) } ?: try {
    Paths
      .get(resource.value)
      .toString()
      .split(File.separatorChar, '/')
      .filterNot { it.isBlank() }
  }
  catch (e: Exception) {
    // Fallback when the value is not a valid path on this platform.
    resource.value.split(File.separatorChar, '/').filterNot { it.isBlank() }
  }
  is Either.Right -> listOf("data:${resource.value.mediaType.getContentType()}")
}

/**
 * Returns the string with surrounding quotes removed.
 */
internal fun String.removeQuotes(): String {
  val trimmed = this.let {
    // Length of at least 2 keeps a lone quote character from being stripped to an empty string.
    fun String.isQuoted(quote: String) = it.length >= 2 && it.startsWith(quote) && it.endsWith(quote)
    when (listOf("'", "\"", "`").any { quote -> it.isQuoted(quote) }) {
      // Only one layer is removed: "'a'" becomes "a" and "''a''" becomes "'a'".
      true -> it.substring(1, it.length - 1)
      else -> it
    }
  }
  return trimmed
}

internal fun SyntaxNode.extractImportContent(): String {
  // Leading and trailing comments and whitespace are dropped; inner ones are kept in the joined
  // text.
  val meaningfulContent = this
    .children()
    .toList()
    .dropWhile { elementTypeIn(it, JSTokenTypes.COMMENTS_AND_WHITESPACES) }
    .dropLastWhile { elementTypeIn(it, JSTokenTypes.COMMENTS_AND_WHITESPACES) }
    .joinToString(separator = "") { getTextAsStr(it) }
  // Falls back to the node's full text when only comments or whitespace remain.
  val source = if (meaningfulContent.isBlank()) getTextAsStr(this) else meaningfulContent
  return source.trim()
}
