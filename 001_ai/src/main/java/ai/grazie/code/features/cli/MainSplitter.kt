/*
 * Picks a splitter for each language and runs it either over a whole input directory, handing
 * results to writeSplits, or over one file, returning each split as a JSON string.
 * getSplittingStrategies lists the supported languages: dedicated strategy sets for java, jupyter,
 * kotlin, kotlinScript and python, and indent-based strategies for every other registered
 * language. The catch-all branches of both split functions use that map to reject languages it
 * lacks. Jupyter takes its own per-strategy path in directory mode and is refused in per-file
 * mode.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.TextSplitter
import ai.grazie.code.features.common.cli.completion.splitting.toJsonString
import ai.grazie.code.features.common.cli.completion.splitting.writeSplits
import ai.grazie.code.features.java.cli.completion.splitting.JavaSplitter
import ai.grazie.code.features.java.cli.completion.splitting.javaSplittingStrategies
import ai.grazie.code.features.jupyter.completion.samples.JupyterCellSplitter
import ai.grazie.code.features.jupyter.completion.samples.JupyterNotebookProcessing
import ai.grazie.code.features.jupyter.completion.samples.jupyterSplittingStrategies
import ai.grazie.code.features.kotlin.cli.completion.splitting.KotlinSplitter
import ai.grazie.code.features.kotlin.cli.completion.splitting.kotlinSplittingStrategies
import ai.grazie.code.features.python.cli.completion.splitting.PythonGrammarBasedSplitter
import ai.grazie.code.features.python.cli.completion.splitting.pythonSplittingStrategies
import ai.grazie.code.files.model.Language

import java.nio.file.Path

fun getSplittingStrategies(): Map<Language, Set<SplittingStrategy>> {
  val languageDependent = mapOf(
    Language.java to javaSplittingStrategies(),
    Language.jupyter to jupyterSplittingStrategies(),
    Language.kotlin to kotlinSplittingStrategies(),
    Language.kotlinScript to kotlinSplittingStrategies(),
    Language.python to pythonSplittingStrategies()
  )

  // Any registered language without a dedicated entry gets indent-based strategies, so the else
  // branches below accept exactly these languages.
  val languageIndependent = Language.registeredLanguages()
    .filter { !languageDependent.containsKey(it) }
    .associateWith { indentBasedSplittingStrategies() }

  // Keys are ordered by name, which keeps the iteration order stable for callers that list or
  // print the strategies.
  return (languageDependent + languageIndependent).toSortedMap(compareBy<Language> { it.name })
}

/**
 * Directory mode: the value of the matching branch is the function's result, and all branches
 * except jupyter end in writeSplits with the same configuration.
 */
fun split(language: Language, configuration: SplittingConfiguration) = when (language) {
  Language.python -> {
    val splitter = PythonGrammarBasedSplitter()
    writeSplits(splitter.splitDirectory(configuration), configuration)
  }
  Language.jupyter -> {
    // Jupyter skips writeSplits: a fresh JupyterCellSplitter is built for each configured
    // strategy, and each call writes to configuration.outputFile itself, so one run makes one pass
    // per strategy.
    for (strategy in configuration.strategies) {
      val splitter = JupyterCellSplitter(
        { file -> JupyterNotebookProcessing.processNotebook(file) },
        configuration.randomLineStrategyIntervalMax
      )
      splitter.split(configuration.inputDirectory, configuration.outputFile, strategy, configuration.splitsPerFile,
        configuration.seed, configuration.fileLimit, configuration.fastForwardNewlines, )
    }
  }
  Language.kotlin -> {
    val splitter = KotlinSplitter
    writeSplits(splitter.splitDirectory(configuration), configuration)
  }
  Language.kotlinScript -> {
    val splitter = KotlinSplitter
    writeSplits(splitter.splitDirectory(configuration), configuration)
  }
  Language.java -> {
    val splitter = JavaSplitter
    writeSplits(splitter.splitDirectory(configuration), configuration)
  }  
  else -> {
    // The strategy map is rebuilt on each call, and a language that isn't registered fails here
    // before any file is read.
    if (language !in getSplittingStrategies()) {
      throw IllegalArgumentException("Unsupported language (${language.name}) in split command")
    }
    val splitter = IndentBasedSplitter
    writeSplits(splitter.splitDirectory(configuration), configuration)
  }
}

/**
 * Per-file mode for callers that process one file at a time; root is passed through to
 * toJsonString alongside the language.
 */
fun split(language: Language, root: Path, file: Path, configuration: SplittingConfiguration.File): Sequence<String> {
  val splitter: TextSplitter = when (language) {
    Language.python -> {
      PythonGrammarBasedSplitter()
    }
    Language.kotlin, Language.kotlinScript -> {
      KotlinSplitter
    }
    Language.java -> {
      JavaSplitter
    }
    Language.jupyter -> {
      // Jupyter splitting needs the directory-level JupyterCellSplitter.split call, so per-file
      // callers get an exception instead of an empty result.
      throw IllegalStateException("Jupyter splitter doesn't support per-file mode")
    }
    else -> {
      if (language !in getSplittingStrategies()) {
        throw IllegalArgumentException("Unsupported language (${language.name}) in split command")
      }
      IndentBasedSplitter
    }
  }

  // asSequence makes the JSON conversion lazy, so each split is serialized only when the caller
  // consumes it.
  return splitter.splitFile(file, configuration).asSequence().map {
    it.toJsonString(root, language)
  }
}
