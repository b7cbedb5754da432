/*
 * Picks a seeded random sample of files under a directory and reads and writes splits as JSON
 * Lines, one object per line. Selection walks the whole tree, keeps each path that passes a
 * per-path check against the language set run under runBlocking, then sorts, shuffles with the
 * given Random and keeps at most fileLimit. Sorting makes the sample depend only on the seed, not
 * on walk order. readSplits decodes each line as SplitJson and converts it relative to
 * inputDirectory. writeSplits does the reverse, using the language detected from each split's
 * path, or Language.unknown, when none is given.
 */
package ai.grazie.code.features.common.cli.completion.splitting

import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageSet
import java.nio.file.Path
import kotlin.io.path.bufferedReader
import kotlin.io.path.walk
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

fun SplittingConfiguration.selectFilesForSplitting(): Sequence<Path> {
    return selectFilesForSplitting(inputDirectory, languageSet, fileLimit, random)
}

fun selectFilesForSplitting(inputDirectory: Path, language: Language, fileLimit: Int, random: Random): Sequence<Path> {
    return selectFilesForSplitting(inputDirectory, LanguageSet.of(language), fileLimit, random)
}

private fun selectFilesForSplitting(inputDirectory: Path, languageSet: LanguageSet, fileLimit: Int, random: Random): Sequence<Path> {
    // The whole walk is collected and sorted before shuffling, so the sample is taken from all matching files
    return inputDirectory
        .walk()
        .filter { runBlocking(block = SplitsIOSelectFilesForSplittingClosure2x1(languageSet, it)) }
        .toList()
        .sorted()
        .shuffled(random)
        .take(fileLimit)
        .asSequence()
}

/**
 * Lines are collected inside useLines so the reader is closed before returning; a blank or
 * malformed line makes decodeFromString throw and aborts the whole read.
 */
fun readSplits(inputDirectory: Path, inputFile: Path): List<Split> {
    return inputFile
        .bufferedReader()
        .useLines { lines ->
            lines
                .map { line -> Json.decodeFromString<SplitJson>(line).toInternalObject(inputDirectory) }
                .toList()
        }
}

fun writeSplits(splits: Sequence<Split>, configuration: SplittingConfiguration) {
    writeSplits(configuration.inputDirectory, configuration.outputFile, splits)
}

fun writeSplits(inputDirectory: Path, outputFile: Path, splits: Sequence<Split>, language: Language? = null) {
    // Missing parent directories are created first, and an existing output file is truncated
    // rather than appended to.
    outputFile.toFile().apply { parentFile?.mkdirs() }.bufferedWriter().use { writer ->
        splits.forEach {
            writer
                .append(
                    it.toJsonString(
                        inputDirectory,
                        language ?: runBlocking { JVMLanguageProvider.language(it.path) ?: Language.unknown }
                    )
                )
                .append('\n')
        }
    }
}
