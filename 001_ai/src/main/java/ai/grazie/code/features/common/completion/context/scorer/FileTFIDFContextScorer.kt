/*
 * Scores each context by the cosine similarity between the TF-IDF vector of its file text and the
 * origin file's vector. prepare tokenizes and indexes the contexts and stores the origin vector,
 * and score reads those stored values afterwards. The index lives in the scorer instance, so
 * document counts build up across calls.
 */
package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.FileContentKey
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.nlp.tokenizer.word.StandardWordTokenizer
import kotlin.math.log
import kotlin.math.pow

class FileTFIDFContextScorer<Path, Document>(
  private val documentProvider: DocumentProvider<Path, Document>,
) : ContextScorer<Path> {
  private val documentIndex = DocumentIndex()

  override suspend fun score(
    contexts: List<CollectedContext<Path>>,
    origin: ContextPath<Path>,
    offset: Int
  ) {
    // prepare must run first, since it fills the keys that score reads and indexes every context
    // before any idf is computed.
    prepare(contexts, origin)
    for (context in contexts) {
      score(context, origin)
    }
  }

  private suspend fun prepare(
    contexts: List<CollectedContext<Path>>,
    origin: ContextPath<Path>,
  ) {
    val thisFileContent = Documents.textByPath(documentProvider, origin.path) ?: return
    val thisFileTokens = thisFileContent.tokenize()

    origin[TokensKey] = thisFileTokens
    for (context in contexts) {
      val fileContent = context[FileContentKey] ?: continue
      val tokens = fileContent.tokenize()

      context[TokensKey] = tokens

      documentIndex.index(tokens)
    }

    // The origin vector is built after all contexts are indexed, so its entries line up with the
    // vectors that score computes.
    origin[TFIDFArrayKey] = documentIndex.tfIdf(thisFileTokens)
  }

  private fun score(
    context: CollectedContext<Path>,
    origin: ContextPath<Path>,
  ) {
    val thisFileTfIdf = origin[TFIDFArrayKey] ?: return
    val tokens = context[TokensKey] ?: return

    context[TFIDFKey] = DocumentIndex.cosineSimilarity(thisFileTfIdf, documentIndex.tfIdf(tokens))
  }

  class DocumentIndex {
    // Term -> numbers of the indexed documents that contain it
    private val inverseIndex = mutableMapOf<String, MutableList<Int>>()
    private var numDocs = 0

    fun index(doc: List<String>) {
      // distinct() lists each document once per term, so a list's size is the term's document
      // frequency.
      doc.distinct().forEach { inverseIndex.getOrPut(it) { mutableListOf() }.add(numDocs) }

      ++numDocs
    }

    fun tfIdf(doc: List<String>): DoubleArray {
      // Each indexed term gets one entry, and terms that were never indexed are dropped.
      return inverseIndex.keys.map { tf(it, doc) * idf(it) }.toDoubleArray()
    }

    private fun idf(term: String): Double {
      // With 4 documents and a term found in 1 of them, log2(4/2)+1 = 2. The inner +1 avoids
      // dividing by zero, and the outer +1 keeps the result positive.
      return log(numDocs.toDouble() / (1 + (inverseIndex[term]?.size ?: 0)), 2.0) + 1
    }

    companion object {
      fun cosineSimilarity(a: DoubleArray, b: DoubleArray): Double {
        // If either vector is all zeros, this is 0/0 and gives NaN.
        return (prod(a, b).sum()) / (norm(a) * norm(b))
      }

      private fun prod(a: DoubleArray, b: DoubleArray) = a.zip(b) { x, y -> x * y }.toDoubleArray()
      private fun norm(a: DoubleArray) = a.sumOf { it.pow(2) }.pow(0.5)


      private fun tf(term: String, doc: List<String>): Double {
        val frequencies = doc.groupBy { it }
        if (!frequencies.containsKey(term))
          return 0.0

        // For the tokens [a, b, a], tf(a) = 2/3.
        return frequencies[term]!!.size.toDouble() / frequencies.map { it.value.size }.sum()
      }
    }
  }

  private fun String.tokenize(): List<String> =
    StandardWordTokenizer.tokenize(this).map { it.token }
}
