/*
 * Turns a (file, reference) pair into the reference's resolved positions, each tagged with the
 * reference text from the map's reference provider.
 */
package ai.jetbrains.code.features.repomap

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.Flow

internal class RepoMapResolveReferencesClosure3<Path : Any, Reference : Any>(private val repoMap: RepoMap<Path, Reference>) :
    suspend (Pair<Path, Reference>) -> Flow<Pair<String, SourcePosition<Path>>> {
    override suspend fun invoke(
        pair: Pair<Path, Reference>
    ): Flow<Pair<String, SourcePosition<Path>>> {
        val (file, reference) = pair
        // This text is read once per call, so every emitted pair shares it.
        val identifier = repoMap.referenceProvider.text(file, reference)
        return CandidateDefinitionFlow(
            repoMap.resolveProvider.resolve(file, reference),
            identifier
        )
    }
}
