/*
 * Holds one notebook split and writes splits as JSON lines. writeSplits consumes the sequence
 * once. For each split it builds a code-engine payload (strategy, end strategy, language name,
 * engine version) and a record whose path is relative to the input directory, and encodes both as
 * one line.
 */
package ai.grazie.code.features.jupyter.completion.samples

import ai.grazie.code.CODE_ENGINE_VERSION
import ai.grazie.code.features.common.cli.completion.splitting.CodeEngineSplitPayloadJson
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.python.cli.completion.splitting.pythonSplittingStrategies
import ai.grazie.code.files.model.Language
import java.nio.file.Path
import kotlin.io.path.invariantSeparatorsPathString
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Notebooks share Python's strategy set, so changing Python's strategies changes these as well.
 */
fun jupyterSplittingStrategies() = pythonSplittingStrategies()

/** A split of a notebook: the cells before, the cut cell, and the cells after. */
data class JupyterSplit(
    val file: Path,
    val splittingStrategy: String,
    val splittingEndStrategy: SplittingEndStrategy?,
    val lines: Parts,
) {
    // Prefix and suffix share one element type, and the middle has its own.
    data class Parts(
        val prefix: List<JupyterSplitPrefixOrSuffix>,
        val middle: List<JupyterSplitMiddle>,
        val suffix: List<JupyterSplitPrefixOrSuffix>,
    )
}

/**
 * A private serialized shape of a split; the payload goes under the "code-engine" key.
 */
@Serializable
private data class JupyterSplitJson(
    val path: String,
    val prefix: List<JupyterSplitPrefixOrSuffix>,
    val middle: List<JupyterSplitMiddle>,
    val suffix: List<JupyterSplitPrefixOrSuffix>,
    @SerialName("code-engine")
    val codeEngine: CodeEngineSplitPayloadJson,
)

/** Writes one JSON object per split, as the splits of other languages, with cells for the parts. */
fun writeSplits(inputDirectory: Path, outputFile: Path, splits: Sequence<JupyterSplit>, language: Language) {
    /**
     * encodeDefaults writes fields that still hold default values, so every line has the same
     * keys.
     */
    val format = Json { encodeDefaults = true }
    /**
     * Parent directories are created first, and any existing file is overwritten. `use` closes the
     * writer even if encoding throws.
     */
    outputFile.toFile().apply { parentFile?.mkdirs() }.bufferedWriter().use { writer ->
        splits.forEach {
            val payload = CodeEngineSplitPayloadJson(it.splittingStrategy, it.splittingEndStrategy, language.name, CODE_ENGINE_VERSION)
            // For input /data and file /data/nb/a.ipynb the path is "nb/a.ipynb", with forward
            // slashes on any platform. relativize throws if one path is absolute and the other
            // relative.
            val line = JupyterSplitJson(inputDirectory.relativize(it.file).invariantSeparatorsPathString, it.lines.prefix, it.lines.middle, it.lines.suffix, payload)
            // The newline after each object makes the output one JSON object per line.
            writer.append(format.encodeToString(line)).append('\n')
        }
    }
}
