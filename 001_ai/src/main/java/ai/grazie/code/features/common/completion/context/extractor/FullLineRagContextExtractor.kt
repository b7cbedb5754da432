/*
 * Cuts a document's text into windows of whole lines and emits each window as one collected
 * context. The text comes from the document provider and is split into line ranges that keep
 * leading whitespace. A window of chunkSize lines moves forward by chunkStride lines, and up to
 * chunkContinuationSize following lines are attached to it. Each context holds the full text, the
 * window, its character range and the continuation under separate keys.
 */
package ai.grazie.code.features.common.completion.context.extractor

import ai.grazie.code.features.common.completion.context.CodeSnippetKey
import ai.grazie.code.features.common.completion.context.CodeSnippetRangeKey
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.FileContentKey
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.lineRanges
import ai.grazie.code.files.model.textByPath
import ai.grazie.text.TextRange

import kotlinx.coroutines.flow.FlowCollector

class FullLineRagContextExtractor<Path, Document>(
  private val configuration: Configuration,
  private val documentProvider: DocumentProvider<Path, Document>,
) : FromPathContextExtractor<Path> {

  companion object {
    val contextType = ContextType(id = "full-line-rag-snippet", name = "Snippet")
  }

  // TODO: should we save whitespaces here?
  override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>) {
    // A path with no text yields no contexts.
    val content = documentProvider.textByPath(path.path) ?: return
    val ranges = content.lineRanges(skipLeftWhitespaces = false).toList()

    // Each emitted snippet covers chunkSize lines and is followed by up to chunkContinuationSize lines
    for (position in ranges.indices.step(configuration.chunkStride)) {
      val limit = minOf(position + configuration.chunkSize, ranges.size)
      // A short final window is skipped only when dropLast is set, and the loop stops there
      // because every later window would be shorter still.
      if (configuration.dropLast && limit - position < configuration.chunkSize) break
      val continuationLimit = minOf(limit + configuration.chunkContinuationSize, ranges.size)
      val snippet = ranges.subList(position, limit).joinToString(separator = "\n") { it.substring(content) }
      val continuation = ranges.subList(limit, continuationLimit).joinToString(separator = "\n") { it.substring(content) }
      // Dropping empty parts keeps a window with no following lines from ending in a stray
      // newline.
      val value = listOf(snippet, continuation).filter { it.isNotEmpty() }.joinToString(separator = "\n")

      emit(CollectedContext(path.path, value, path.origin, contextType).apply {
        put(FileContentKey, content)
        put(CodeSnippetKey, snippet)
        // The range runs over character offsets in the content, so it excludes the continuation;
        // limit is always above position here.
        put(CodeSnippetRangeKey, TextRange(ranges[position].start, ranges[limit - 1].endExclusive))
        put(SnippetContinuationKey, continuation)
      })
    }
  }

  /**
   * chunkStride must be positive, because step rejects zero or negative values; a stride below
   * chunkSize makes windows overlap.
   */
  data class Configuration(
    val chunkSize: Int = DEFAULT_CHUNK_SIZE,
    val chunkStride: Int = DEFAULT_CHUNK_STRIDE,
    val dropLast: Boolean = DEFAULT_DROP_LAST,
    val chunkContinuationSize: Int = DEFAULT_CHUNK_CONTINUATION_SIZE,
  ) {
    companion object {
      const val DEFAULT_CHUNK_SIZE = 8
      const val DEFAULT_CHUNK_STRIDE = 8
      const val DEFAULT_DROP_LAST = false
      const val DEFAULT_CHUNK_CONTINUATION_SIZE = 4
    }
  }
}
