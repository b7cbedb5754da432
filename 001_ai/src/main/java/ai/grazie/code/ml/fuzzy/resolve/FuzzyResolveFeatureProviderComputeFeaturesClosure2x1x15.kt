/*
 * Lazily reports whether the usage name appears among the usage file's imports as an explicit
 * import.
 */
package ai.grazie.code.ml.fuzzy.resolve

import ai.grazie.code.ml.fuzzy.resolve.features.HasExplicitImport

internal class FuzzyResolveFeatureProviderComputeFeaturesClosure2x1x15(
    private val input: FuzzyResolveFeatureProvider.Input
) : () -> Boolean {
    override fun invoke(): Boolean {
        // The check uses only the usage name and the import list, not any file path.
        return HasExplicitImport.extract(input.usageInfo.name, input.imports)
    }
}
