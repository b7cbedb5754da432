package ai.grazie.code.features.test.generation.context.v2.parsing

import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.code.insight.psi.codeblock.PsiCodeBlockProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

/**
 * Groups the per-language providers needed to parse one code file. The package provider defaults
 * to null, so languages without packages can leave it out, and results then carry no package name.
 */
data class PsiParsingContext<Path : Any?>(
    /**
     * Language of the code file for which the context is extracted
     */
    val language: Language,

    /**
     * Provides the syntax tree for the code file
     */
    val syntaxNodeProvider: SyntaxNodeProvider<Path>,

    /**
     * Provides the imports for the code file
     */
    val importsProvider: ImportsProvider<Path>,

    /**
     * Provides code blocks for the code file
     */
    val codeBlockProvider: PsiCodeBlockProvider<Path>,

    /**
     * Provides the package name for the code file
     */
    val packageProvider: PackageProvider<Path>? = null
)
