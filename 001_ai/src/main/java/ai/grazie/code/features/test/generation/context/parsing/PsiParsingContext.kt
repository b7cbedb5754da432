/*
 * Groups the parser, code-block extractor and language that are used together when parsing code to
 * find code blocks.
 */
package ai.grazie.code.features.test.generation.context.parsing

import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.codeblock.PsiCodeBlockProvider
import fleet.com.intellij.psi.FleetPsiParser

@Deprecated(
  message = "Replaced in favor of `ai.grazie.code.features.test.generation.context.v2.parsing.PsiParsingContext`",
  replaceWith = ReplaceWith(
    "ai.grazie.code.features.test.generation.context.v2.parsing.PsiParsingContext"
  )
)
/**
 * Being a data class, two instances are equal when all three properties are equal.
 */
data class PsiParsingContext(
  val parser: FleetPsiParser,
  val extractor: PsiCodeBlockProvider<*>,
  val language: Language
)
