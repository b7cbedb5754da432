/*
 * Maps each token regex match to a lazy sequence of cut points by handing the match, both enable
 * flags, the bounds map and the collector to a per-match helper.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import java.util.TreeMap
import kotlin.sequences.Sequence
import kotlin.sequences.sequence
import kotlin.text.MatchResult

internal class IndentBasedCutPointCollectorProcessTokensClosure(
    private val middleOfLineEnabled: Boolean,
    private val bounds: TreeMap<Int, Int>,
    private val collector: IndentBasedCutPointCollector,
    private val middleOfTokenEnabled: Boolean
) : (MatchResult) -> Sequence<CutPoint> {
    /**
     * The helper is built and run only when the returned sequence is iterated, once per iteration.
     */
    override operator fun invoke(it: MatchResult): Sequence<CutPoint> = sequence {
        with(IndentBasedCutPointCollectorProcessTokensClosure1x1(it, middleOfLineEnabled, bounds, collector, middleOfTokenEnabled)) { invoke() }
    }
}
