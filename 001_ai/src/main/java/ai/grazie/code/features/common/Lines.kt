package ai.grazie.code.features.common

/** The distinct non-empty lines of this text, trimmed. */
fun CharSequence.uniqueLines(): Set<String> = lines().map { it.trim() }.filter { it.isNotEmpty() }.toSet()
