package ai.grazie.nlc

/** The completions of the prefix the service found itself, with the context and that prefix. */
typealias PrefixWithCompletions = SentenceWithCompletions
