package ai.grazie.code.features.cli

import ai.jetbrains.code.features.repomap.RepoMap
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope

/**
 * Waits in the background until [repoMap] has processed all files, then freezes it, so its workers
 * (children of the command's scope) end and the command returns.
 */
internal class RepoMapCommandRunRepoMapClosure1x1x1x1(private val repoMap: RepoMap<Path, *>) : suspend (CoroutineScope) -> Unit {
    /**
     * The given scope is unused. This returns only once freeze does.
     */
    override suspend fun invoke(scope: CoroutineScope) = repoMap.freeze()
}

/** As [RepoMapCommandRunRepoMapClosure1x1x1x1]: waits for all files, then freezes the map so the command returns. */
internal class RepoMapOnAllReferencesEvalCommandRunClosure1x1x1x1(private val repoMap: RepoMap<Path, *>) : suspend (CoroutineScope) -> Unit {
    /**
     * As above, the scope is unused and this ends with freeze.
     */
    override suspend fun invoke(scope: CoroutineScope) = repoMap.freeze()
}
