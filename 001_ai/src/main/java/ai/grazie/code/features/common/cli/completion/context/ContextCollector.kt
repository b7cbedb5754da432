package ai.grazie.code.features.common.cli.completion.context

import ai.grazie.code.features.common.cli.completion.splitting.Split
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.contexts
import ai.grazie.code.files.model.Language
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.nio.file.Path
import kotlin.io.path.bufferedWriter
import kotlin.time.Duration

/** A split with the contexts collected for its caret, and how long that took. */
data class SplitAndContext(
    val split: Split,
    val contextItems: List<CollectedContext<Path>>,
    val collectingContextDuration: Duration,
    val failed: Boolean = false,
)

/** One context item of a split's JSON line. */
@Serializable
internal data class ContextItemJson(
    val file: String,
    val content: String,
    val language: String,
    @SerialName("context-type") val contextType: String,
    @SerialName("collected-by") val collectedBy: String? = null,
)

/** Collects the context of each split of a splits file with [strategy], the caret standing at the end of the prefix. */
class ContextCollector(val language: Language, private val strategy: LegacyContextCollectionStrategy<Path>) {
    /**
     * Blocks the calling thread until the strategy's flow completes. Every context is collected
     * before take keeps the first filesNumberLimit. A limit of 0 keeps none, and a negative one
     * throws.
     */
    fun collectSplitContext(split: Split, filesNumberLimit: Int): List<CollectedContext<Path>> = runBlocking {
        // The caret stands at the prefix's length, where the middle begins, so the context is
        // asked for at that offset.
        strategy.contexts(split.path, split.parts.prefix.length).toList().take(filesNumberLimit)
    }

    /** The JSON lines of the splits in [splits], their files under [directory], with their contexts. */
    fun collectContexts(directory: Path, splits: Path, sortContext: Boolean, contentLengthLimit: Int, filesNumberLimit: Int): Sequence<String> =
        sequence(ContextCollectorCollectContextsClosure2(splits, directory, this, filesNumberLimit, sortContext, contentLengthLimit))

    /** Writes the lines of [collectContexts] to [output]. */
    fun collectContexts(directory: Path, splits: Path, output: Path, sortContext: Boolean, contentLengthLimit: Int, filesNumberLimit: Int) =
        output.bufferedWriter().use { writer ->
            collectContexts(directory, splits, sortContext, contentLengthLimit, filesNumberLimit).forEach { writer.appendLine(it) }
        }
}
