package ai.grazie.tree.suspendable

import ai.grazie.nlp.langs.Language
import ai.grazie.tree.model.SentenceWithTreeDependencies

/** Builds dependency trees of sentences in any language it is given. */
public interface SuspendableMultiTreeDependencyService {
  /**
   * Takes a batch, so many sentences go in one call.
   */
  public suspend fun parse(sentences: List<String>, language: Language): List<SentenceWithTreeDependencies>
}

/** The single-language service: every batch goes to [multi] with [language]. */
internal class SuspendableTreeDependencyServiceCompanionOfClosure(
  private val multi: SuspendableMultiTreeDependencyService,
  private val language: Language,
) : SuspendableTreeDependencyService {
  override suspend fun parse(sentences: List<String>): List<SentenceWithTreeDependencies> = multi.parse(sentences, language)
}
