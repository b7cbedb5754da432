/*
 * Splits text into a context and a trailing prefix. The prefix is either the trailing whitespace
 * or the last word with the whitespace before it.
 */
package ai.grazie.nlc

import ai.grazie.nlp.utils.dropLastNonWhitespaces
import ai.grazie.nlp.utils.dropLastWhitespaces
import ai.grazie.nlp.utils.takeLastWhitespaces

object CompletionTextSplitter {
  fun split(text: String): CompletionTextSplit {
    // This early return also keeps last() from throwing on empty input.
    if (text.isEmpty()) {
      return CompletionTextSplit.empty
    }
    // Trailing whitespace alone becomes the prefix.
    if (text.last().isWhitespace()) {
      return CompletionTextSplit(
          context = text.dropLastWhitespaces()
        , prefix = text.takeLastWhitespaces()
      )
    }

    val context = text.dropPrefix()
    return CompletionTextSplit(
        context = context
      , prefix = text.drop(context.length)
    )
  }

  /** Removes the trailing word together with the whitespace before it. */
  fun String.dropPrefix(): String =
      dropLastNonWhitespaces()
          .dropLastWhitespaces()
}
