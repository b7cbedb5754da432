package ai.grazie.code.features.common.cli.completion.splitting.processing

import ai.grazie.code.features.common.cli.completion.splitting.Split

/** A way of processing splits; its [id] is written into the processed splits. */
interface SplitProcessingStrategy {
    val id: String
}

/** Turns a split into a processed one. */
fun interface SplitProcessor {
    /**
     * A processor returns a new split rather than changing the one it is given, since Split is an
     * immutable data class.
     */
    fun process(split: Split): Split
}
