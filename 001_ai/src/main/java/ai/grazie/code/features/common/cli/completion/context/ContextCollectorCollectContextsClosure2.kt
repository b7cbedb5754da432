/*
 * Streams context-collection results as JSON strings into a sequence, one per split read from a
 * JSON-lines file. Each line is decoded, resolved against the directory and passed to the
 * collector with a file limit. The result is timed, optionally sorted by path, then serialized
 * with the collector's language and a content length cap. Work is lazy: a split is only processed
 * when the consumer pulls its string.
 */
package ai.grazie.code.features.common.cli.completion.context

import ai.grazie.code.features.common.cli.completion.splitting.SplitJson
import ai.grazie.code.features.common.cli.completion.splitting.toInternalObject
import kotlinx.serialization.json.Json
import java.nio.file.Files
import java.nio.file.Path
import kotlin.time.Duration
import kotlin.time.measureTimedValue

internal class ContextCollectorCollectContextsClosure2(
    private val splits: Path,
    private val directory: Path,
    private val collector: ContextCollector,
    private val filesNumberLimit: Int,
    private val sortContext: Boolean,
    private val contentLengthLimit: Int,
) : suspend (SequenceScope<String>) -> Unit {
    override suspend fun invoke(scope: SequenceScope<String>) {
        // The reader is open only inside this block, so the lazy sequence must be fully yielded
        // here before it closes.
        Files.newBufferedReader(splits, Charsets.UTF_8).use { reader ->
            val result = reader.lineSequence()
                .map { Json.decodeFromString<SplitJson>(it) }
                .map { it.toInternalObject(directory) }
                .map { split ->
                    println("Collecting context for ${split.path.toAbsolutePath()}")
                    // The leak check's error is caught here too, so a leaking or failing split
                    // becomes an empty entry with zero duration and the failure flag set, rather
                    // than stopping the run. Decoding errors above are not caught.
                    scope.runCatching {
                        measureTimedValue {
                            collector.collectSplitContext(split, filesNumberLimit)
                                .onEach {
                                    if (it.path == split.path) {
                                        error("Original file should not leak to context")
                                    }
                                }
                                .let { if (sortContext) it.sortedBy { context -> context.path } else it }
                        }.let { (collectedSnippets, elapsed) ->
                            SplitAndContext(
                                split,
                                collectedSnippets,
                                elapsed
                            )
                        }
                    }
                        .onFailure { failure -> System.err.println("Failed to collect context for ${split.path.toAbsolutePath()}: $failure") }
                        .getOrDefault(SplitAndContext(split, emptyList(), Duration.ZERO, true))
                }
                .map { it.toJsonString(directory, collector.language, contentLengthLimit) }
            // SequenceScope only allows suspending calls from its own extension lambdas
            val yieldResult: suspend SequenceScope<String>.() -> Unit = { yieldAll(result) }
            yieldResult.invoke(scope)
        }
    }
}
