package ai.grazie.tree.suspendable

import ai.grazie.nlp.langs.Language
import ai.grazie.tree.model.SentenceWithTreeDependencies

/**
 * Service for constructing a tree of dependencies between words in a sentence (tree representation for
 * text).
 */
public interface SuspendableTreeDependencyService {
  /**
   * Results are expected to line up one per input sentence.
   */
  public suspend fun parse(sentences: List<String>): List<SentenceWithTreeDependencies>

  /**
   * single() throws unless the batch call returns exactly one result for the one input sentence.
   */
  public suspend fun parse(sentence: String): SentenceWithTreeDependencies = parse(listOf(sentence)).single()

  public companion object {
    @JvmStatic
    public fun of(
      language: Language,
      multi: SuspendableMultiTreeDependencyService,
    ): SuspendableTreeDependencyService = SuspendableTreeDependencyServiceCompanionOfClosure(multi, language)
  }
}
