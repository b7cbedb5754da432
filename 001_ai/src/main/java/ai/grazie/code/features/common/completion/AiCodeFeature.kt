package ai.grazie.code.features.common.completion

/** A code feature backed by a model. */
interface AiCodeFeature

/** Completes code at a place in a file with the raw text a model gives. */
interface AiRawCompletionFeature<Path> : AiCodeFeature {
    /** Whether the feature can complete at [offset] of [path]. */
    suspend fun isApplicable(path: Path, offset: Int): Boolean

    /** The completion at [offset] of [path], or null where there is none. */
    suspend fun execute(path: Path, offset: Int): String?
}
