/*
 * Measures how far each collected context's path lies from the origin's path. prepare stores the
 * origin's path components on the origin, and score later reads them back and records the distance
 * on the context. prepare must run first for a given origin.
 */
package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.code.features.common.completion.calculatePathDistance
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.components

public class PathDistanceContextScorer<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
) : PerItemContextScorer<Path> {
    override suspend fun prepare(origin: ContextPath<Path>, offset: Int) {
        origin.put(PathComponentsKey, origin.path.components(fs))
    }

    override suspend fun score(context: CollectedContext<Path>, origin: ContextPath<Path>, offset: Int) {
        // Without a prior prepare the key is absent, so the context is returned unchanged and gets
        // no distance.
        val originComponents = origin.get(PathComponentsKey) ?: return
        val pathDistance = originComponents.calculatePathDistance(context.path.components(fs))
        context.put(PathDistanceKey, pathDistance)
    }
}
