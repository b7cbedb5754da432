/*
 * Holds a suspending callback that takes a coroutine scope and, when invoked, builds the symbol
 * index of the project under one root directory.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.resolve.SymbolIndex
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

/** Indexes the symbols of the project under [root]. */
internal class LegacyResolvedExternalDeclarationsStrategyLegacyResolvedExternalDeclarationsStrategyResolveProviderFactoryClosure1x1(
    private val symbolIndex: SymbolIndex<Path>,
    private val root: Path,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = symbolIndex.build(root)
}
