/*
 * Emits repository-map hits as completion context paths. Each call to emitPaths fetches a repo map
 * through getRepoMap and asks it for places similar to the origin offset. It drops hits in the
 * origin file and in files not under the size limit, then emits each remaining hit with its offset
 * attached.
 */
package ai.jetbrains.code.features.repomap.completion.context.path

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.jetbrains.code.features.repomap.RepoMap
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

class SimilarPlacesByRepomapPathCollector<Path : Any, Reference : Any>(
    private val fileSystemProviderRead: FileSystemProvider.Read<Path>,
    private val getRepoMap: () -> RepoMap<Path, Reference>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val configuration: PathCollector.Configuration,
) : PathCollector<Path> {
    /**
     * A file whose size equals fileSizeLimit is skipped. The filters run in order for each hit, so
     * size is read only for files other than origin. Each emitted path is labelled
     * "SimilarPlacesByRepomap" and stores the hit offset under OffsetKey.
     */
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) =
        emitAll(
            getRepoMap().findSimilarPlaces(origin, offset, documentProvider).asFlow()
                .filter { it.path != origin }
                .filter { fileSystemProviderRead.size(it.path) < configuration.fileSizeLimit }
                .map { ContextPath(it.path, "SimilarPlacesByRepomap").apply { put(OffsetKey, it.offset) } },
        )
}
