/*
 * Provides the splitter for text handled by indentation alone: all cut points come from an
 * IndentBasedCutPointCollector over the text and the file's configuration. The strategy set names
 * the four strategies offered with this splitter.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.TextSplitter

/** Splits the text of a language with no grammar of its own by its lines' indentation. */
object IndentBasedSplitter : TextSplitter {
    /**
     * Builds a new collector for each text.
     */
    override fun createAllCuts(text: String, configuration: SplittingConfiguration.File): List<CutPoint> =
        IndentBasedCutPointCollector(text, configuration).processText()
}

fun indentBasedSplittingStrategies(): Set<SplittingStrategy> = setOf(
    SplittingStrategy.LineBeginning,
    SplittingStrategy.BlockBeginning,
    SplittingStrategy.MiddleOfLine,
    SplittingStrategy.MiddleOfToken,
)
