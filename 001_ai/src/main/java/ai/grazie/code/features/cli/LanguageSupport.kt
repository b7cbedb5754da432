/*
 * Builds the per-language table of context-collection strategies and exposes command entry points
 * that use it: collecting contexts into a file or as a sequence, building a JVM package index, and
 * resampling split files. Both collectContexts overloads rebuild the full strategy table on every
 * call, pick the list for the language and then the first strategy with the requested name, and
 * hand it to ContextCollector. processSplits is separate from that table: it looks up a
 * SplitProcessor for the language and strategy, then reads, samples and writes each selected split
 * file into a mirrored path under the output directory.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.context.ContextCollector
import ai.grazie.code.features.common.cli.completion.context.commonContextCollectionStrategies
import ai.grazie.code.features.common.cli.completion.splitting.readSplits
import ai.grazie.code.features.common.cli.completion.splitting.writeSplits
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessor
import ai.grazie.code.features.common.cli.completion.splitting.processing.processSplits
import ai.grazie.code.features.common.cli.completion.splitting.processing.selectSplitFiles
import ai.grazie.code.features.common.completion.context.path.traverseAllProjectFilesFrom
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.hcl.completion.context.hclContextCollectionStrategies
import ai.grazie.code.features.java.cli.completion.context.javaContextCollectionStrategies
import ai.grazie.code.features.java.cli.completion.context.javaPathsToIgnore
import ai.grazie.code.features.jvm.completion.JVMPackageIndexBuilder
import ai.grazie.code.features.kotlin.cli.completion.context.kotlinContextCollectionStrategies
import ai.grazie.code.features.kotlin.cli.completion.context.kotlinPathsToIgnore
import ai.grazie.code.features.kotlin.cli.completion.splitting.kotlinSplitProcessingStrategies
import ai.grazie.code.features.python.cli.completion.context.pythonContextCollectionStrategies
import ai.grazie.code.features.python.cli.completion.splitting.pythonSplitProcessingStrategies
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking

/**
 * Each registered language gets its common strategies, then its language-specific ones, then two
 * cross-language strategies; root and configurations reach all three groups, while prebuiltIndex
 * only reaches the Java and Kotlin factories.
 */
fun getContextCollectionStrategies(
    root: Path,
    editorActivityMockDataDir: Path? = null,
    prebuiltIndex: Path?,
    configurations: Map<String, Any>,
): Map<Language, List<LegacyContextCollectionStrategy<Path>>> {
    // One provider instance is shared by the Java, Kotlin, KotlinScript, Jupyter and Python
    // strategy factories below; only Kotlin, Java and Python have an entry in its per-language
    // map.
    val syntaxNodeProvider: SyntaxNodeProvider<Path> = CachedSyntaxNodeProvider(
        JVMLanguageProvider,
        JVMDocumentProvider,
        mapOf(
            Language.Kotlin to LanguageSupportGetContextCollectionStrategiesSyntaxNodeProviderClosure,
            Language.Java to LanguageSupportGetContextCollectionStrategiesSyntaxNodeProviderClosure2,
            Language.Python to LanguageSupportGetContextCollectionStrategiesSyntaxNodeProviderClosure3,
        ),
    )

    // Only Java, Kotlin and KotlinScript have ignore patterns, so every other language passes null
    // to the common strategies; all values are also merged into the single pattern used by the two
    // cross-language strategies, so a new entry here changes what those skip for every language.
    val pathsToIgnore = mapOf(
        Language.Java to javaPathsToIgnore,
        Language.Kotlin to kotlinPathsToIgnore,
        Language.KotlinScript to kotlinPathsToIgnore,
    )

    // Every factory here runs eagerly on each call, even when the caller needs a single language;
    // Jupyter reuses the Python strategies and KotlinScript reuses the Kotlin ones.
    val languageSpecificStrategies = mapOf(
        Language.HCL to hclContextCollectionStrategies(root),
        Language.Java to javaContextCollectionStrategies(root, prebuiltIndex, syntaxNodeProvider),
        Language.Jupyter to pythonContextCollectionStrategies(root, syntaxNodeProvider),
        Language.Kotlin to kotlinContextCollectionStrategies(root, prebuiltIndex, syntaxNodeProvider),
        Language.KotlinScript to kotlinContextCollectionStrategies(root, prebuiltIndex, syntaxNodeProvider),
        Language.Python to pythonContextCollectionStrategies(root, syntaxNodeProvider),
    )

    // Languages missing from this map fall back to LanguageSet.of(language) below; Jupyter is
    // mapped to the Python set and KotlinScript to the Kotlin set.
    val languageSets = mapOf(
        Language.C to LanguageSet.Completion.Jet.CPP,
        Language.CPP to LanguageSet.Completion.Jet.CPP,
        Language.CSS to LanguageSet.Completion.Jet.CSS,
        Language.HTML to LanguageSet.Completion.Jet.HTML,
        Language.JavaScript to LanguageSet.Completion.Jet.JavaScript,
        Language.Jupyter to LanguageSet.Completion.Jet.Python,
        Language.Kotlin to LanguageSet.Completion.Jet.Kotlin,
        Language.KotlinScript to LanguageSet.Completion.Jet.Kotlin,
        Language.TypeScript to LanguageSet.Completion.Jet.TypeScript,
        Language.Unknown to LanguageSet.Any,
    )

    // Every language gets the common strategies, its own specific ones, and the two cross-language ones
    return Language.registeredLanguages().associateWith { language ->
        val languageSet = languageSets[language] ?: LanguageSet.of(language)
        // pathsToIgnore[language] is null for any language other than Java, Kotlin and
        // KotlinScript.
        val commonStrategies = commonContextCollectionStrategies(
            languageSet,
            pathsToIgnore[language],
            root,
            editorActivityMockDataDir,
            configurations,
        )
        // A language with no entry, such as C, ends up with only the common strategies plus the
        // two cross-language ones.
        val specificStrategies = languageSpecificStrategies[language] ?: emptyList()
        val allStrategies = commonStrategies + specificStrategies
        // Both cross-language strategies are created anew for each language, joining every ignore
        // pattern into one alternation; with Java pattern J and Kotlin pattern K the first becomes
        // "(J)|(K)|(K)", K appearing twice because Kotlin and KotlinScript share it. Their soft
        // timeouts differ: one minute versus 300 milliseconds.
        allStrategies +
            listOf(
                legacySimilarPlacesByRepomapOnAllReferencesStrategy(
                    root = root,
                    pathsToIgnore = pathsToIgnore.values.joinToString("|") { "(${it.pattern})" }.toRegex(),
                    configurations = configurations,
                    softTimeout = 1.minutes,
                ),
                legacyResolvedExternalDeclarationsStrategy(
                    root = root,
                    pathsToIgnore = pathsToIgnore.values.joinToString(
                        "|",
                        transform = LanguageSupportGetContextCollectionStrategiesClosure1x2,
                    ).toRegex(),
                    configurations = configurations,
                    softTimeout = 300.milliseconds,
                ),
            )
    }
}

/**
 * Only Kotlin and Python have split processors, so processSplits fails for any other language.
 */
fun getSplitProcessingStrategies(): Map<Language, Map<SplitProcessingStrategy, SplitProcessor>> =
    mapOf(
        Language.Kotlin to kotlinSplitProcessingStrategies(),
        Language.Python to pythonSplitProcessingStrategies(),
    )

/**
 * Writes the collected contexts to outputFile; an IllegalArgumentException is thrown if the
 * language has no entry in the table or no strategy carries strategyName, and when several share a
 * name the first in list order wins.
 */
fun collectContexts(
    language: Language,
    inputDirectory: Path,
    outputFile: Path,
    strategyName: String,
    splitsFile: Path,
    sortContext: Boolean,
    contentLengthLimit: Int,
    filesNumberLimit: Int,
    editorActivityMockDataDir: Path?,
    prebuiltIndex: Path?,
    configurations: Map<String, Any>,
) {
    val strategies = getContextCollectionStrategies(inputDirectory, editorActivityMockDataDir, prebuiltIndex, configurations)[language]
        ?: throw IllegalArgumentException("Unknown language in context collection command")
    val strategy = strategies.firstOrNull { it.name == strategyName }
        ?: throw IllegalArgumentException("Unknown strategy name in context collection command")
    ContextCollector(language, strategy).collectContexts(
        inputDirectory,
        splitsFile,
        outputFile,
        sortContext,
        contentLengthLimit,
        filesNumberLimit,
    )
}

/**
 * Same lookup as the file-writing overload, but returns the contexts as a sequence; the defaults
 * here are no sorting, a content length limit of -1 and at most 10 files.
 */
fun collectContexts(
    language: Language,
    inputDirectory: Path,
    strategyName: String,
    splitsFile: Path,
    sortContext: Boolean = false,
    contentLengthLimit: Int = -1,
    filesNumberLimit: Int = 10,
    editorActivityMockDataDir: Path? = null,
    prebuiltIndex: Path? = null,
    configurations: Map<String, Any>,
): Sequence<String> {
    val strategies = getContextCollectionStrategies(inputDirectory, editorActivityMockDataDir, prebuiltIndex, configurations)[language]
        ?: throw IllegalArgumentException("Unknown language in context collection command")
    val strategy = strategies.firstOrNull { it.name == strategyName }
        ?: throw IllegalArgumentException("Unknown strategy name in context collection command")
    return ContextCollector(language, strategy).collectContexts(
        inputDirectory,
        splitsFile,
        sortContext,
        contentLengthLimit,
        filesNumberLimit,
    )
}

/**
 * runBlocking is needed because the workspace roots come back as a flow that is collected with
 * toList.
 */
fun buildIndex(language: Language, inputDirectory: Path, outputFile: Path): Unit = runBlocking {
    val workspaceProvider = JVMWorkspaceProvider(setOf(inputDirectory))
    // The whole project tree is traversed before the language is checked, so an unsupported
    // language only throws after that traversal finishes.
    val files = workspaceProvider.workspaceRoots().toList().traverseAllProjectFilesFrom(JVMFileSystemProvider.ReadOnly, workspaceProvider)

    when (language) {
        // Kotlin and Java share one JVM package index builder, which also receives inputDirectory.
        Language.Kotlin, Language.Java -> JVMPackageIndexBuilder.buildAndDumpTo(files, outputFile, inputDirectory)
        else -> throw IllegalArgumentException("Unsupported language in build index command")
    }
}

fun processSplits(
    language: Language,
    inputDirectory: Path,
    outputDirectory: Path,
    strategy: SplitProcessingStrategy,
    fraction: Double,
    seed: Int,
) {
    val filesToProcess = selectSplitFiles(inputDirectory)
    // The double !! throws a NullPointerException when the language or the strategy has no
    // processor in getSplitProcessingStrategies.
    val processor = getSplitProcessingStrategies()[language]!![strategy]!!

    println("Split processing for $language with strategy ${strategy.id} and fraction $fraction. Results are saved to $outputDirectory")

    for (splitFile in filesToProcess) {
        // The output path mirrors the split file's location relative to inputDirectory, so nested
        // split files keep their subdirectories under outputDirectory.
        val outputSplitFile = Paths.get("$outputDirectory/${inputDirectory.relativize(splitFile)}")
        val splits = readSplits(inputDirectory, splitFile)
        // The same fraction and seed are passed for every file.
        val sampledSplits = processSplits(splits.asSequence(), strategy, processor, fraction, seed)
        println("Processing ${splits.size} splits from $splitFile with strategy ${strategy.id} and fraction $fraction")
        writeSplits(inputDirectory, outputSplitFile, sampledSplits, language)
    }
}
