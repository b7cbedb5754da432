package ai.jetbrains.code.features.repomap

import kotlinx.coroutines.flow.Flow

internal class RepoMapResolveReferencesClosure3(private val repoMap: RepoMap) :
    suspend (Pair<Node, ReferenceNode>) -> Flow<ResolvedIdentifier> {
    /**
     * Resolves a reference in a file and carries its source text alongside each resolved result.
     */
    override suspend fun invoke(
        pair: Pair<Node, ReferenceNode>
    ): Flow<ResolvedIdentifier> {
        val (file, reference) = pair
        // The text is read before resolving, so each result is paired with the same identifier.
        val identifier = repoMap.referenceProvider.text(file, reference)
        return RepoMapResolveReferencesInvokeSuspendInlinedMapClosure3x1(
            repoMap.resolveProvider.resolve(file, reference),
            identifier
        )
    }
}
