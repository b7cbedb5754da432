/*
 * Turns the references found at an offset in the origin file into context paths of other files,
 * then emits them. References are resolved concurrently, and the origin itself and files at or
 * above the size limit are dropped. The rest goes through distinct and a mapping closure before
 * emission, and nothing is emitted unless both providers accept the origin.
 */
package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.distinct
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.insight.model.ReferenceByRequestProvider
import ai.grazie.code.insight.model.ResolveProvider
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.*

class ResolvedExternalSymbolCollector<Path, Reference>(
    private val referenceProvider: ReferenceByRequestProvider<Path, Int, Reference>,
    internal val resolveProvider: ResolveProvider<Path, Reference>,
    private val fileSystemProviderRead: FileSystemProvider.Read<Path>,
    private val configuration: Configuration,
) : PathCollector<Path> {
    // A concurrency below 1, including the default -1, falls back to DEFAULT_CONCURRENCY.
    data class Configuration(
        val fileSizeLimit: Long = 100 * 1024,
        val concurrency: Int = -1,
    )

    // Opt-in is required by flatMapMerge.
    @OptIn(ExperimentalCoroutinesApi::class)
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(
        origin: Path,
        offset: Int
    ) {
        /**
         * The resolve provider is only asked once the reference provider accepts the origin.
         */
        referenceProvider.isApplicable(origin).let { hasApplicableReferenceProvider ->
            if (!hasApplicableReferenceProvider) return

            resolveProvider.isApplicable(origin).let { hasApplicableResolveProvider ->
                if (!hasApplicableResolveProvider) return

                // For example, 0 or -1 gives DEFAULT_CONCURRENCY, while 4 stays 4.
                val concurrency = if (configuration.concurrency < 1) DEFAULT_CONCURRENCY else configuration.concurrency

                // Up to concurrency inner flows run at once, so output order need not follow
                // reference order.
                referenceProvider.collectReferences(origin, offset)
                    .flatMapMerge(
                        concurrency,
                        ResolvedExternalSymbolCollectorEmitPathsClosure2(this@ResolvedExternalSymbolCollector, origin)
                    )
                    .filter { it.path != origin }
                    .filter {
                        // Size is read for every path before distinct, so repeated paths are
                        // measured again.
                        val size = fileSystemProviderRead.size(it.path)
                        // The comparison is strict, so with the default limit a size of exactly
                        // 102400 is dropped.
                        size < configuration.fileSizeLimit
                    }
                    .distinct()
                    .let { ResolvedExternalSymbolCollectorEmitPathsInlinedMapClosure(it) }
                    .let { resultFlow ->
                        emitAll(resultFlow)
                    }
            }
        }
    }
}
