/*
 * Scores each collected snippet by how far its file path lies from the origin's path. prepare
 * splits the origin path into components once and caches them under PathComponentsKey. score, run
 * after it, splits the snippet's path the same way and stores calculatePathDistance of the two
 * under PathDistanceKey.
 */
package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.code.features.common.completion.calculatePathDistance
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.components

class PathDistanceContextScorer<Path>(
    private val fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    private val fileSystemProviderRead: FileSystemProvider.Read<Path>,
) : PerItemContextScorer<Path> {
    override suspend fun prepare(origin: ContextPath<Path>, offset: Int) {
        val path = origin.path
        val components = path.components(fileSystemProviderSelect)
        origin[PathComponentsKey] = components
    }

    override suspend fun score(
        context: CollectedContext<Path>,
        origin: ContextPath<Path>,
        offset: Int
    ) {
        // If prepare has not cached components, the snippet gets no distance.
        val promptPathComponents = origin[PathComponentsKey] ?: return
        val tempPathComponents = context.path.components(fileSystemProviderSelect)

        val pathDistance = calculatePathDistance(promptPathComponents, tempPathComponents)
        context[PathDistanceKey] = pathDistance
    }
}
