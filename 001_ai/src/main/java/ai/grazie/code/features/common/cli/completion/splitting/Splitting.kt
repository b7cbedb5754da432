package ai.grazie.code.features.common.cli.completion.splitting

import ai.grazie.DataHolder
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.nio.file.Path
import kotlin.io.path.readText

/** Where a split's middle begins. */
enum class SplittingStrategy(val id: String) {
    LineBeginning("line-beginning"),
    BlockBeginning("block-beginning"),
    MiddleOfLine("middle-of-line"),
    MiddleOfToken("middle-of-token"),
    Unknown("unknown");

    companion object {
        /**
         * An id not listed falls back to Unknown rather than failing, so an unrecognised strategy
         * id still parses.
         */
        fun byId(id: String): SplittingStrategy = entries.firstOrNull { it.id == id } ?: Unknown
    }
}

/** Where a split's middle ends. */
@Serializable
enum class SplittingEndStrategy {
    /** Any of the others. */
    @SerialName("all") All,
    /** At the end of the line the middle begins on. */
    @SerialName("current-line") CurrentLine,
    /** Right where it begins: an empty middle. */
    @SerialName("immediate") Immediate,
    /** At the end of a later line of the same block. */
    @SerialName("random-line") RandomLine,
    /** At the end of the enclosing block. */
    @SerialName("block") Block;

    /** Whether a middle ending this way is wanted where [configured] is asked for. */
    fun isAllowedWith(configured: SplittingEndStrategy): Boolean = configured == All || configured == this
}

/**
 * A cut of a text: the middle from [start] up to [endExclusive], cut by [type]. Data about the cut
 * (its end strategy and the like) is held under keys; it is not part of equality.
 */
class CutPoint(
    val start: Int,
    val endExclusive: Int,
    val type: SplittingStrategy,
    val postprocessing: String? = null,
) : DataHolder() {
    /**
     * Only start, end, type and postprocessing decide equality. Data under keys does not, so cuts
     * that differ only there count as the same cut in sets and maps.
     */
    override fun equals(other: Any?): Boolean = other is CutPoint && other.start == start &&
        other.endExclusive == endExclusive && other.type == type && other.postprocessing == postprocessing

    /**
     * This must use the same fields as equals. A null postprocessing hashes to 0.
     */
    override fun hashCode(): Int = ((start * 31 + endExclusive) * 31 + type.hashCode()) * 31 + postprocessing.hashCode()
    override fun toString(): String = "CutPoint($start, $endExclusive, $type)"
}

/**
 * A file split into the text before, the middle to complete and the text after; [type] names the
 * splitting strategy, [postprocessing] the processing applied to it, if any.
 */
data class Split(
    val path: Path,
    val type: String,
    val endType: SplittingEndStrategy?,
    val parts: Parts,
    val postprocessing: String? = null,
) {
    data class Parts(val prefix: String, val middle: String, val suffix: String)
}

/** A splitter that cuts the text of a file. */
interface TextSplitter : Splitter {
    fun createAllCuts(text: String, configuration: SplittingConfiguration.File): List<CutPoint>

    override fun splitFile(file: Path, configuration: SplittingConfiguration.File): List<Split> {
        val text = file.readText()
        // The text is read once and shared by every cut, so all splits of a file come from the
        // same contents.
        return createAllCuts(text, configuration).selectCutsAndSort(configuration).map { it.toSplit(file, text) }
    }
}

internal fun allRandomLineEndings(all: Boolean) {
    // This is a JVM-wide system property, so the setting reaches every thread and splitter in the
    // process. Passing false clears the property rather than storing false, because the getter
    // only checks that it is present.
    if (all) System.setProperty("CE_ALL_RANDOM_LINE_ENDINGS", "true") else System.clearProperty("CE_ALL_RANDOM_LINE_ENDINGS")
}

/** Whether every line end found for the random-line end strategy is kept, instead of one. */
internal fun allRandomLineEndings(): Boolean = System.getProperty("CE_ALL_RANDOM_LINE_ENDINGS") != null

/** Gathers the cut points of a text while walking its syntax tree. */
interface CutPointCollector {
    val cutPoints: List<CutPoint>
}
