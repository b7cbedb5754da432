package ai.grazie.nlc

import ai.grazie.nlp.langs.Language

/**
 * Suspend service for autocompletion
 */
interface SuspendableCompletionService {
  /**
   * @param context - text before prefix
   * @param prefix - user-input to be completed
   * @param profile - profile of completion
   * @return [SentenceWithCompletions] with prefix, context and list of completions
   */
  suspend fun complete(context: String, prefix: String, profile: String) : SentenceWithCompletions?

  /**
   * @param context - text before prefix
   * @param language - Language
   * @param profile - profile of completion
   * @return [PrefixWithCompletions] with prefix, context and list of completions
   */
  suspend fun complete(context: String, language: Language, profile: String) : PrefixWithCompletions?

  /**
   * Deprecated: use [complete] (context, language, profile) that returns [PrefixWithCompletions]
   *
   * @param context - text before prefix
   * @param profile - profile of completion
   * @return [ContextWithCompletions] with context and list of completions
   */
  @Deprecated("JBAI-6817", ReplaceWith("complete(context, language, profile)"))
  suspend fun complete(context: String, profile: String) : ContextWithCompletions?
}
