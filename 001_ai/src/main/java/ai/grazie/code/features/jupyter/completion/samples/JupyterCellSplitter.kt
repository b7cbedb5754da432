/*
 * Turns Jupyter notebooks into code-completion samples. split selects the input files.
 * createSplits reads each file, converts its text to cells through the injected preprocessing
 * function, and passes the candidates from createCuts to selectCuts. createCuts takes each cell in
 * turn as the middle, keeps the cells around it as prefix and suffix, and lets the Python grammar
 * splitter cut that cell's source. One Random instance drives file choice, cut placement and cut
 * selection.
 */
package ai.grazie.code.features.jupyter.completion.samples

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.selectCuts
import ai.grazie.code.features.common.cli.completion.splitting.selectFilesForSplitting
import ai.grazie.code.features.jupyter.completion.samples.JupyterNotebookProcessing.JupyterCell
import ai.grazie.code.features.jupyter.completion.samples.JupyterSplit.Parts
import ai.grazie.code.features.python.cli.completion.splitting.PythonGrammarBasedSplitter
import ai.grazie.code.files.model.Language
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.random.Random

/**
 * filePreprocessing maps raw notebook text to its cells; randomLineStrategyIntervalMax is passed
 * unchanged to every grammar-splitter call.
 */
class JupyterCellSplitter(
    private val filePreprocessing: (String) -> List<JupyterCell>,
    private val randomLineStrategyIntervalMax: Int = 10,
) {
    fun split(
        inputDirectory: Path,
        outputFile: Path,
        strategy: SplittingStrategy,
        numberOfSplits: Int,
        seed: Int?,
        fileLimit: Int,
        fastForwardNewlines: Boolean,
    ) {
        // A null seed falls back to the unseeded default generator; this one instance is then
        // handed to every later step.
        val random = seed?.let { Random(it) } ?: Random.Default

        val files = selectFilesForSplitting(
            inputDirectory = inputDirectory,
            language = language,
            fileLimit = fileLimit,
            random = random,
        )

        // If one file fails, the error is printed to standard error and that file adds no splits,
        // so the run continues. Being a Sequence, the splitting runs lazily while writeSplits
        // consumes it.
        val splits: Sequence<JupyterSplit> = files.flatMap { file ->
            runCatching {
                createSplits(file, strategy, numberOfSplits, random, fastForwardNewlines)
            }.onFailure {
                System.err.println("Failed to split file $file: $it")
            }.getOrElse {
                emptyList()
            }
        }

        writeSplits(inputDirectory, outputFile, splits, language)
    }

    internal fun createSplits(
        file: Path,
        strategy: SplittingStrategy,
        numberOfSplits: Int,
        random: Random,
        fastForwardNewlines: Boolean,
    ): List<JupyterSplit> {
        val cells = filePreprocessing(file.readText())

        println(
            "Splitting $file using strategy: $strategy. Number of splits: " +
                    (if (numberOfSplits < 0) "no limit" else numberOfSplits)
        )

        return selectCuts(createCuts(cells, strategy, file, fastForwardNewlines, random), numberOfSplits, random)
    }

    private fun createCuts(
        cells: List<JupyterCell>,
        strategy: SplittingStrategy,
        file: Path,
        fastForwardNewlines: Boolean,
        random: Random,
    ): MutableList<JupyterSplit> {
        val cuts: MutableList<JupyterSplit> = mutableListOf()

        val splitter = PythonGrammarBasedSplitter()

        // With middleSize 1, each window is one cell and i is its index. For cells [A, B, C] and i
        // = 1, the prefix is [A], the middle is B and the suffix is [C]. No cells means no windows
        // and no cuts.
        cells.windowed(size = middleSize).forEachIndexed { i, cut ->
            val prefixCells = cells.take(i)
                .map {
                    JupyterSplitPrefixOrSuffix(it.cellType, it.outputs, it.source)
                }
            val suffixCells = cells.drop(i + middleSize)
                .map {
                    JupyterSplitPrefixOrSuffix(it.cellType, it.outputs, it.source)
                }

            // A cell whose source yields no cut points maps to null and is dropped. Each CutPoint
            // slices the source into the text before start, the text from start to endExclusive,
            // and the text after that. The slices are paired with the value stored under
            // SPLITTING_END_STRATEGY_KEY.
            val middleCells = cut.mapNotNull { cell ->
                splitter.createCuts(
                    text = cell.source,
                    strategy = strategy,
                    fastForwardNewlines = fastForwardNewlines,
                    random = random,
                    randomLineStrategyIntervalMax = randomLineStrategyIntervalMax,
                ).takeIf { it.isNotEmpty() }?.map { middlePart: CutPoint ->
                    JupyterSplitMiddle(
                        cellType = cell.cellType,
                        prefix = cell.source.substring(0, middlePart.start),
                        middle = cell.source.substring(middlePart.start, middlePart.endExclusive),
                        suffix = cell.source.substring(middlePart.endExclusive),
                        outputs = cell.outputs,
                    ) to middlePart[SPLITTING_END_STRATEGY_KEY]
                }
            }

            // Only the cut points of the first processed cell are used
            middleCells.takeIf { it.isNotEmpty() }?.let {
                // Each cut point becomes its own JupyterSplit with a one-element middle and the
                // same prefix and suffix cell lists.
                it.first().forEach { (cut, splittingEndStrategy) ->
                    val middle = listOf(cut)
                    cuts.add(
                        JupyterSplit(
                            file = file,
                            splittingStrategy = strategy.id,
                            splittingEndStrategy = splittingEndStrategy,
                            lines = Parts(
                                prefix = prefixCells,
                                middle = middle,
                                suffix = suffixCells,
                            )
                        )
                    )
                }
            }
        }

        return cuts
    }

    companion object {
        val language = Language.jupyter
        /**
         * Window width in cells; the prefix ends at the window start and the suffix begins right
         * after the window.
         */
        val middleSize = 1
    }
}
