/*
 * Entry point of the command-line tool. It checks that a code engine version is specified, then
 * builds a command tree with one command per registered language, plus commands that do not depend
 * on a language, and parses the arguments. Each language gets only the subcommands whose strategy
 * tables hold at least one entry for it. The strategy tables and language sets are top-level
 * values, so they are computed once when the file's values are first initialised.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.assertCodeEngineVersionIsSpecified
import ai.grazie.code.files.model.Language

import com.github.ajalt.clikt.core.subcommands

import java.nio.file.Path

private val splittingStrategies = getSplittingStrategies()

private val splitProcessingStrategies = getSplitProcessingStrategies()

/**
 * Strategies are built for the current directory, with both nullable arguments set to null and an
 * empty configuration map.
 */
internal val contextCollectionStrategies = getContextCollectionStrategies(Path.of("."), null, null, emptyMap())

/**
 * A language missing from the map gives null and is treated as false, so it is excluded. A
 * language mapped to an empty entry is also excluded.
 */
private val languagesForSplitting = Language.registeredLanguages().filter { splittingStrategies[it]?.isNotEmpty() ?: false }.toSet()

private val languagesForSplitProcessing = Language.registeredLanguages().filter { splitProcessingStrategies[it]?.isNotEmpty() ?: false }.toSet()

private val languagesForContextCollection = Language.registeredLanguages().filter { contextCollectionStrategies[it]?.isNotEmpty() ?: false }.toSet()

/**
 * Unlike the other sets, this one is fixed rather than derived from a strategy table.
 */
private val languagesForBuildIndex = setOf(Language.Kotlin, Language.Java)

fun main(args: Array<String>) {
    // This check runs first, before any command is constructed or any argument is parsed.
    assertCodeEngineVersionIsSpecified(CodeEngine::class.java)
    // ContextCommand and SingleContextCommand use the same gate, so a language always gets both of
    // them or neither.
    CodeEngine()
        .subcommands(
            Language.registeredLanguages().map { language ->
                LanguageCommand(language).subcommands(
                    listOfNotNull(
                        if (language in languagesForSplitting) SplitCommand(language) else null,
                        if (language in languagesForSplitProcessing) SplitProcessingCommand(language) else null,
                        if (language in languagesForContextCollection) ContextCommand(language) else null,
                        if (language in languagesForContextCollection) SingleContextCommand(language) else null,
                        if (language in languagesForBuildIndex) BuildIndexCommand(language) else null,
                    )
                )
            },
        )
        .subcommands(ContextCollectionStrategiesCommand())
        .subcommands(SplittingStrategiesCommand())
        .subcommands(VersionCommand())
        .subcommands(PrettifyJsonlCommand())
        .subcommands(RepoMapOnImportsCommand())
        .subcommands(RepoMapOnAllReferencesCommand())
        .subcommands(RepoMapOnAllReferencesEvalCommand())
        .main(args)
}
