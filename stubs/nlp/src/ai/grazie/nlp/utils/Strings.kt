// Stand-in for the NLP library's string helpers (ai.grazie.nlp.utils) that the project's completion text
// splitter calls.
package ai.grazie.nlp.utils

/** The string without its trailing whitespace. */
fun String.dropLastWhitespaces(): String = dropLastWhile { it.isWhitespace() }

/** The trailing whitespace of the string. */
fun String.takeLastWhitespaces(): String = takeLastWhile { it.isWhitespace() }

/** The string without its trailing run of non-whitespace characters. */
fun String.dropLastNonWhitespaces(): String = dropLastWhile { !it.isWhitespace() }
