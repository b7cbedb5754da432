/*
 * Defines a command-line command that collects context for one caret position in one file. It
 * reads the file, cuts its text at the caret into a prefix and a suffix, and writes that as the
 * only split in a temporary JSONL file. It then passes that file, with the parsed options, to
 * collectContexts. The strategy choices depend on the language given to the constructor.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.Split
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.writeSplits
import ai.grazie.code.files.model.Language
import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.options.check
import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.required
import com.github.ajalt.clikt.parameters.types.boolean
import com.github.ajalt.clikt.parameters.types.choice
import com.github.ajalt.clikt.parameters.types.int
import com.github.ajalt.clikt.parameters.types.path
import java.nio.file.Files
import kotlin.io.path.readText

class SingleContextCommand(private val language: Language) : CliktCommand(help = "Collect context for the specified place", name = "single-context") {
    private val inputDirectory by option("-i", "--input-directory", help = "Input directory")
        .path(mustExist = true, canBeFile = false)
        .required()

    private val outputFile by option("-o", "--output-file", help = "Output file")
        .path(canBeDir = false)
        .required()

    /**
     * Maps strategy names to strategy objects; getValue throws when there is no entry for the
     * language, so constructing the command fails before any option is parsed.
     */
    private val availableStrategies = contextCollectionStrategies.getValue(language).associateBy { it.name }

    /**
     * Only names registered for this language are accepted, and each name's description is shown
     * as its help tag.
     */
    private val strategy by option("-s", "--strategy", help = "Context collection strategy", helpTags = availableStrategies.mapValues { it.value.description })
        .choice(*availableStrategies.keys.toTypedArray())
        .required()

    private val path by option("-p", "--path", help = "Absolute path to a file")
        .path(mustExist = true, canBeDir = false, mustBeReadable = true)
        .required()

    /**
     * Only the lower bound is checked here; an offset greater than the file's length makes
     * substring in run throw.
     */
    private val offset by option("-c", "--caret", help = "Caret offset")
        .int()
        .required()
        .check("must be >= 0") { it >= 0 }

    private val sortContext by option("-S", "--sort-context", help = "Sort contexts")
        .boolean()
        .default(false)

    private val contentLengthLimit by option(
        "--content-length-limit",
        help = "Sum of contexts' content lengths will be less than the provided value. Any negative value means no limit."
    ).int().default(-1)

    private val filesNumberLimit by option("--max-files", help = "Max number of files in context")
        .int()
        .default(10)

    private val editorActivityMockDataDir by option("--editor-activity-dir", help = "Editor Activity mock data directory")
        .path(mustExist = true, canBeFile = false)

    private val prebuiltIndexFile by option("--index-file", help = "Prebuilt index to speed up context collection")
        .path(mustExist = true, canBeDir = false, mustBeReadable = true)

    override fun run() {
        val splitsFile = Files.createTempFile("split", "jsonl")
        // The caret cuts the text in two: for "abcd" with offset 1, prefix is "a" and suffix is
        // "bcd"; an offset equal to the length gives an empty suffix.
        val (prefix, suffix) = path.readText().let { it.substring(0, offset) to it.substring(offset) }
        // The middle part is left empty, so the whole file text is carried by prefix and suffix.
        val split = Split(path, SplittingStrategy.Unknown.id, SplittingEndStrategy.Immediate, Split.Parts(prefix, "", suffix))
        writeSplits(inputDirectory, splitsFile, sequenceOf(split))

        // The split reaches collectContexts only through splitsFile, so writeSplits must finish
        // first; no extra configurations are passed.
        collectContexts(
            language = language,
            inputDirectory = inputDirectory,
            outputFile = outputFile,
            strategyName = strategy,
            splitsFile = splitsFile,
            sortContext = sortContext,
            contentLengthLimit = contentLengthLimit,
            filesNumberLimit = filesNumberLimit,
            editorActivityMockDataDir = editorActivityMockDataDir,
            prebuiltIndex = prebuiltIndexFile,
            configurations = emptyMap()
        )
    }
}
