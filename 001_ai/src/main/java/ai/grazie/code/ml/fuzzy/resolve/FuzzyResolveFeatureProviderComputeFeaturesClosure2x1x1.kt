/*
 * Lazily produces the usage file path as one feature string: tokenized with the flag set to true,
 * then joined by single spaces.
 */
package ai.grazie.code.ml.fuzzy.resolve

import ai.grazie.code.ml.common.strings.tokenize

internal class FuzzyResolveFeatureProviderComputeFeaturesClosure2x1x1(
    private val input: FuzzyResolveFeatureProvider.Input
) : () -> String {
    override fun invoke(): String {
        return input.usageFilePath.tokenize(true).joinToString(" ")
    }
}
