/*
 * Builds the code engine's command line with Clikt. It has a root command, a group per language,
 * and per-language commands that split files for completion, process a fraction of the splits,
 * collect context for splits and build a package index. It also has commands that list strategies,
 * print the version and pretty-print JSONL. Options are parsed into delegated properties that can
 * be read only after parsing, that is, inside run, which hands them to a top-level function. The
 * per-language commands look up their language in a strategy table when they are constructed, so a
 * language missing from that table throws NoSuchElementException.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.CODE_ENGINE_VERSION
import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageSet
import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.arguments.argument
import com.github.ajalt.clikt.parameters.options.check
import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.flag
import com.github.ajalt.clikt.parameters.options.multiple
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.required
import com.github.ajalt.clikt.parameters.types.boolean
import com.github.ajalt.clikt.parameters.types.choice
import com.github.ajalt.clikt.parameters.types.double
import com.github.ajalt.clikt.parameters.types.enum
import com.github.ajalt.clikt.parameters.types.int
import com.github.ajalt.clikt.parameters.types.path
import kotlinx.serialization.json.Json
import kotlin.io.path.readLines
import kotlin.io.path.writeText

/** The code-engine program: its commands are the languages' and the listings. */
class CodeEngine : CliktCommand(name = "code-engine") {
    /**
     * Does no work of its own: Clikt calls a parent's run before the run of the subcommand it
     * dispatches to.
     */
    override fun run() = Unit
}

/** The commands for one language, named after it. */
class LanguageCommand(language: Language) : CliktCommand(name = language.name.lowercase(), help = "Commands for ${language.name}") {
    /**
     * The command name is the language's name in lower case, so it is typed in lower case whatever
     * the language's own spelling.
     */
    override fun run() = Unit
}

class SplitCommand(private val language: Language) : CliktCommand(help = "Split files for completion", name = "split") {
    /**
     * Maps each strategy's id to the strategy, so --strategy accepts exactly this language's ids.
     * getValue throws when the language has no entry.
     */
    private val availableStrategies = getSplittingStrategies().getValue(language).associateBy { it.id }

    /**
     * Clikt rejects a file or a missing path before run is called.
     */
    private val inputDirectory by option("-i", "--input-directory", help = "Input directory")
        .path(mustExist = true, canBeFile = false)
        .required()

    private val outputFile by option("-o", "--output-file", help = "Output file")
        .path(canBeDir = false)
        .required()

    /**
     * Repeating the option gives all the values in order, e.g. -s X -s Y yields both. At least one
     * value is required.
     */
    private val strategies by option("-s", "--strategy", help = "Splitting strategy (repeatable)")
        .choice(availableStrategies)
        .multiple(required = true)

    /**
     * Accepts the end strategies' names in lower case, and falls back to All when the option is
     * absent.
     */
    private val endStrategy by option("-e", "--end-strategy", help = "Where the middle ends")
        .enum<SplittingEndStrategy> { it.name.lowercase() }
        .default(SplittingEndStrategy.All)

    /**
     * No range check is made here, so zero and negative values reach the configuration unchanged.
     */
    private val splitsPerFile by option("-n", "--splits-per-file", help = "Splits per file; a negative value means no limit")
        .int().default(SplittingConfiguration.DEFAULT_SPLITS_PER_FILE)

    private val fileLimit by option("--file-limit", help = "Max number of files").int().default(SplittingConfiguration.DEFAULT_FILE_LIMIT)

    /**
     * Stays null when the option is absent, and is passed on as null.
     */
    private val seed by option("--seed", help = "Random seed").int()

    private val fastForwardNewlines by option("--fast-forward-newlines", help = "Extend middles over following line breaks").flag()

    /**
     * Read as any double; unlike --fraction of split-processing, no range is checked.
     */
    private val emptyMiddleProbability by option("--empty-middle-probability")
        .double().default(SplittingConfiguration.DEFAULT_EMPTY_MIDDLE_PROBABILITY)

    private val hangingMiddleProbability by option("--hanging-middle-probability")
        .double().default(SplittingConfiguration.DEFAULT_HANGING_MIDDLE_PROBABILITY)

    private val randomLineStrategyIntervalMax by option("--random-line-interval-max", help = "Max lines a random-line middle spans")
        .int().default(SplittingConfiguration.DEFAULT_RANDOM_LINE_STRATEGY_INTERVAL_MAX)

    override fun run() {
        // The arguments are positional up to endStrategy, so their order must follow
        // SplittingConfiguration's constructor. Swapping them could silently exchange same-typed
        // values such as the two probabilities.
        split(language, SplittingConfiguration(
            LanguageSet.of(language), inputDirectory, outputFile, strategies, splitsPerFile, fileLimit, seed, fastForwardNewlines,
            emptyMiddleProbability, hangingMiddleProbability, endStrategy, randomLineStrategyIntervalMax = randomLineStrategyIntervalMax,
        ))
    }
}

class SplitProcessingCommand(private val language: Language) : CliktCommand(help = "Process a fraction of the splits", name = "split-processing") {
    /**
     * The strategy table's keys are the strategies, matched here by id. getValue throws for a
     * language absent from the table.
     */
    private val availableStrategies = getSplitProcessingStrategies().getValue(language).keys.associateBy { it.id }

    private val inputDirectory by option("-i", "--input-directory", help = "Directory of *.jsonl split files")
        .path(mustExist = true, canBeFile = false)
        .required()

    /**
     * The directory may not exist yet, but the path must not name a file.
     */
    private val outputDirectory by option("-o", "--output-directory", help = "Output directory")
        .path(canBeFile = false)
        .required()

    private val strategy by option("-s", "--strategy", help = "Split processing strategy")
        .choice(availableStrategies)
        .required()

    /**
     * Both ends are included, e.g. 0.25 passes and 1.5 is rejected by Clikt with the message
     * shown.
     */
    private val fraction by option("-f", "--fraction", help = "Fraction of splits to process")
        .double()
        .default(1.0)
        .check("must be in [0, 1]") { it in 0.0..1.0 }

    /**
     * Defaults to 0, unlike split's seed, which stays null when the option is absent.
     */
    private val seed by option("--seed", help = "Random seed").int().default(0)

    override fun run() = processSplits(language, inputDirectory, outputDirectory, strategy, fraction, seed)
}

class ContextCommand(private val language: Language) : CliktCommand(help = "Collect context for the splits", name = "context") {
    /**
     * Keyed by strategy name. The same names are the choices, and their descriptions become the
     * help tags, so the help shows what each strategy does.
     */
    private val availableStrategies = contextCollectionStrategies.getValue(language).associateBy { it.name }

    private val inputDirectory by option("-i", "--input-directory", help = "Input directory")
        .path(mustExist = true, canBeFile = false)
        .required()

    private val splitsFile by option("--splits", help = "Splits file (JSONL)")
        .path(mustExist = true, canBeDir = false, mustBeReadable = true)
        .required()

    private val outputFile by option("-o", "--output-file", help = "Output file")
        .path(canBeDir = false)
        .required()

    private val strategy by option("-s", "--strategy", help = "Context collection strategy", helpTags = availableStrategies.mapValues { it.value.description })
        .choice(*availableStrategies.keys.toTypedArray())
        .required()

    /**
     * Takes an explicit value rather than acting as a flag, e.g. -S true.
     */
    private val sortContext by option("-S", "--sort-context", help = "Sort contexts").boolean().default(false)

    /**
     * The default of -1 falls under the help's rule that a negative value means no limit.
     */
    private val contentLengthLimit by option(
        "--content-length-limit",
        help = "Sum of contexts' content lengths will be less than the provided value. Any negative value means no limit."
    ).int().default(-1)

    private val filesNumberLimit by option("--max-files", help = "Max number of files in context").int().default(10)

    /**
     * Optional; when given, the path must be an existing directory, and it stays null otherwise.
     */
    private val editorActivityMockDataDir by option("--editor-activity-dir", help = "Editor Activity mock data directory")
        .path(mustExist = true, canBeFile = false)

    private val prebuiltIndexFile by option("--index-file", help = "Prebuilt index to speed up context collection")
        .path(mustExist = true, canBeDir = false, mustBeReadable = true)

    /**
     * The last argument, an empty map, is always passed; no option sets it.
     */
    override fun run() = collectContexts(
        language, inputDirectory, outputFile, strategy, splitsFile, sortContext, contentLengthLimit, filesNumberLimit,
        editorActivityMockDataDir, prebuiltIndexFile, emptyMap(),
    )
}

class BuildIndexCommand(private val language: Language) : CliktCommand(help = "Build the package index of a project", name = "build-index") {
    private val inputDirectory by option("-i", "--input-directory", help = "Project directory")
        .path(mustExist = true, canBeFile = false)
        .required()

    private val outputFile by option("-o", "--output-file", help = "Index file")
        .path(canBeDir = false)
        .required()

    override fun run() = buildIndex(language, inputDirectory, outputFile)
}

class ContextCollectionStrategiesCommand : CliktCommand(help = "List the context collection strategies of each language") {
    /**
     * Languages with no strategies are left out. Each listed language prints its name, then one
     * line per strategy, indented two spaces, as name: description.
     */
    override fun run() = contextCollectionStrategies.filterValues { it.isNotEmpty() }.forEach { (language, strategies) ->
        echo("${language.name}:")
        strategies.forEach { echo("  ${it.name}: ${it.description}") }
    }
}

class SplittingStrategiesCommand : CliktCommand(help = "List the splitting strategies of each language") {
    /**
     * Lists every language in the table, even one without strategies, and joins the ids with ", ".
     */
    override fun run() = getSplittingStrategies().forEach { (language, strategies) ->
        echo("${language.name}: ${strategies.joinToString { it.id }}")
    }
}

class VersionCommand : CliktCommand(help = "Print the code-engine version") {
    /**
     * Prints "Unknown" when the classes do not run from the program jar.
     */
    override fun run() = echo(CODE_ENGINE_VERSION)
}

/**
 * Reformats each non-blank line as indented JSON and drops blank lines. A record may then span
 * several lines, so the output is no longer JSONL.
 */
class PrettifyJsonlCommand : CliktCommand(help = "Pretty-print each line of a JSONL file") {
    private val input by argument(help = "JSONL file").path(mustExist = true, canBeDir = false, mustBeReadable = true)

    private val outputFile by option("-o", "--output-file", help = "Output file; standard output if not given").path(canBeDir = false)

    override fun run() {
        val json = Json { prettyPrint = true }
        // Each line is parsed into a JSON tree and encoded again, so a malformed line throws
        // before anything is written. For example, {"a":1} becomes three lines: {, then "a": 1
        // indented four spaces, then }.
        val text = input.readLines().filter { it.isNotBlank() }
            .joinToString("\n") { json.encodeToString(json.parseToJsonElement(it)) }
        // writeText replaces any existing file, and the final newline is added by hand only there,
        // since echo appends its own.
        outputFile?.writeText(text + "\n") ?: echo(text)
    }
}
