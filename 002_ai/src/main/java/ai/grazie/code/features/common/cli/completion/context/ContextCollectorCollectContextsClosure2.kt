/*
 * Reads a file of JSON lines, one split per line, turns each split into a path under a directory,
 * collects context files for it, and yields one JSON string per split. The class runs as the
 * suspend lambda built by collectContextsBlock, so the constructor arguments are captured once and
 * used as the sequence is pulled. A failure while collecting one split is logged and turned into
 * an empty, flagged result, so later splits still get processed.
 */
package ai.grazie.code.features.common.cli.completion.context

import ai.grazie.code.features.common.cli.completion.splitting.SplitJson
import ai.grazie.code.features.common.cli.completion.splitting.toInternalObject
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.lineSequence
import kotlin.io.path.absolutePathString
import kotlin.sequences.SequenceScope
import kotlin.text.Charsets
import kotlin.time.Duration
import kotlin.time.measureTimedValue
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Sequence body that reads splits line by line and yields the collected context of each split as JSON.
 */
internal class ContextCollectorCollectContextsClosure2(
  splits: Path,
  directory: Path,
  collector: ContextCollector,
  filesNumberLimit: Int,
  sortContext: Boolean,
  contentLengthLimit: Int,
) : suspend SequenceScope<String>.() -> Unit by collectContextsBlock(
  splits,
  directory,
  collector,
  filesNumberLimit,
  sortContext,
  contentLengthLimit,
)

private fun collectContextsBlock(
  splits: Path,
  directory: Path,
  collector: ContextCollector,
  filesNumberLimit: Int,
  sortContext: Boolean,
  contentLengthLimit: Int,
): suspend SequenceScope<String>.() -> Unit = {
  Files.newBufferedReader(splits, Charsets.UTF_8).use { reader ->
    val splitLines = reader.lineSequence()
    // Each map step is lazy, so a line is decoded, collected and serialized only when the consumer
    // pulls it. A malformed JSON line throws outside runCatching and ends the whole sequence.
    val result = splitLines
      .map { Json.decodeFromString<SplitJson>(it) }
      .map { it.toInternalObject(directory) }
      .map { split ->
        println("Collecting context for ${split.path.absolutePathString()}")
        runCatching {
          val (contexts, duration) = measureTimedValue {
            collector.collectSplitContext(split, filesNumberLimit).apply {
              // If any context entry has the split's own path, this throws inside runCatching, so
              // the split gets the empty, flagged result instead.
              check(all { it.path != split.path }) { "Original file should not leak to context" }
            }.let {
              // Sorting by path makes the output order independent of the order the collector
              // returns.
              if (sortContext) it.sortedBy { it.path } else it
            }
          }
          SplitAndContext(
            split,
            contexts,
            duration,
          )
        }.getOrElse {
          // Do not fail, just produce an empty context
          System.err.println("Failed to collect context for ${split.path.absolutePathString()}: $it")
          // The trailing true marks the failure, and the duration is zero because nothing was
          // timed.
          SplitAndContext(split, emptyList(), Duration.ZERO, true)
        }
      }.map {
        it.toJsonString(directory, collector.language, contentLengthLimit)
      }
    // This sits inside use so the reader stays open while the lazy chain reads lines through
    // yieldAll.
    yieldAll(result)
  }
}
