package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.DataHolder
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.FileContentKey
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.calculateIoU
import ai.grazie.code.features.common.uniqueLines
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Scores the contexts of a list at once, putting the scores under metric keys. */
interface ContextScorer<Path> {
    suspend fun score(contexts: List<CollectedContext<Path>>, origin: ContextPath<Path>, offset: Int)
}

/** Scores each context alone, so contexts can be scored as they are collected. */
interface PerItemContextScorer<Path> : ContextScorer<Path> {
    suspend fun prepare(origin: ContextPath<Path>, offset: Int) {}

    suspend fun score(context: CollectedContext<Path>, origin: ContextPath<Path>, offset: Int)

    override suspend fun score(contexts: List<CollectedContext<Path>>, origin: ContextPath<Path>, offset: Int) {
        // Preparation happens once per list, before any context is scored.
        prepare(origin, offset)
        for (context in contexts) score(context, origin, offset)
    }
}

/** Prepares [scorers] once, then scores each context as it passes. */
fun <Path> Flow<CollectedContext<Path>>.score(
    scorers: List<PerItemContextScorer<Path>>,
    origin: ContextPath<Path>,
    offset: Int
): Flow<CollectedContext<Path>> = flow {
    // All scorers are prepared before the first context is collected, so score can rely on prepare
    // having run.
    for (scorer in scorers) scorer.prepare(origin, offset)
    collect(ScoreCollector(scorers, origin, offset, this))
}

/**
 * Scorers run in order over the whole list, and the same list is returned with the scores added in
 * place.
 */
suspend fun <Path> List<CollectedContext<Path>>.score(
    scorers: List<ContextScorer<Path>>,
    origin: ContextPath<Path>,
    offset: Int
): List<CollectedContext<Path>> = apply { for (scorer in scorers) scorer.score(this, origin, offset) }

/** A key of a score; [comparator] orders its values from worse to better. */
abstract class MetricKey<T>(val comparator: Comparator<T>) : DataHolder.Key<T>()

/** Orders nothing: all values are equal. */
object DummyComparator : Comparator<Any?> {
    /**
     * Every pair compares equal, so a stable sort by this comparator keeps the given order.
     */
    override fun compare(a: Any?, b: Any?): Int = 0
}

object FileLinesIOUKey : MetricKey<Double>(naturalOrder())
object FullLineRagKey : MetricKey<Double>(naturalOrder())
object TFIDFKey : MetricKey<Double>(naturalOrder())
/** Nearer files are better, so smaller distances compare greater. */
object PathDistanceKey : MetricKey<Int>(reverseOrder())

object TokensKey : DataHolder.Key<List<String>>()
object TFIDFArrayKey : DataHolder.Key<DoubleArray>()
object TokenIdsKey : DataHolder.Key<Set<Int>>()
object PathComponentsKey : DataHolder.Key<List<String>>()
private object FileLinesKey : DataHolder.Key<Set<String>>()

/** IoU of the distinct lines of the whole file a context comes from and of the current file. */
class FileLinesIOUContextScorer<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
) : PerItemContextScorer<Path> {
    override suspend fun prepare(origin: ContextPath<Path>, offset: Int) {
        // Without the origin's text nothing is stored, and score then leaves every context
        // unscored.
        origin[FileLinesKey] = Documents.charsByPath(documentProvider, origin.path)?.uniqueLines() ?: return
    }

    override suspend fun score(context: CollectedContext<Path>, origin: ContextPath<Path>, offset: Int) {
        val originLines = origin[FileLinesKey] ?: return
        // The whole file is used where one was stored, so a snippet is scored by the file it comes
        // from. Otherwise the context's own content is used.
        val lines = (context[FileContentKey] ?: context.content).uniqueLines()
        context[FileLinesIOUKey] = calculateIoU(originLines, lines)
    }
}
