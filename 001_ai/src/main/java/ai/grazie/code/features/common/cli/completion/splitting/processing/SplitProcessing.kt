/*
 * Picks a random fraction of splits to run through a processor, tags each processed split with the
 * strategy id, and finds the jsonl files under a directory tree.
 */
package ai.grazie.code.features.common.cli.completion.splitting.processing

import ai.grazie.code.features.common.cli.completion.splitting.Split

import java.nio.file.Path

import kotlin.io.path.extension
import kotlin.io.path.walk
import kotlin.random.Random
import kotlin.sequences.Sequence
import kotlin.sequences.filter
import kotlin.sequences.map

fun processSplits(
    splits: Sequence<Split>,
    strategy: SplitProcessingStrategy,
    processor: SplitProcessor,
    fraction: Double,
    seed: Int = 0
): Sequence<Split> {
    val random = Random(seed)
    // nextDouble is in [0, 1), so a fraction of 0.3 processes about 30% of splits and 1 processes
    // all of them; the fixed seed repeats the same choice for the same input order.
    return splits.map { if (random.nextDouble() >= fraction) it else processor.process(it).copy(postprocessing = strategy.id) }
}

fun selectSplitFiles(inputDirectory: Path): Sequence<Path> {
    return inputDirectory.walk().filter { it.extension == "jsonl" }
}
