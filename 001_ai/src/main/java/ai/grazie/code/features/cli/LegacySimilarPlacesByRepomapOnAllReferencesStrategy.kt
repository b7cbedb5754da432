/*
 * Builds a context-collection strategy that finds similar places using a repo map built over all
 * references in a workspace. The workspace snapshot is built once, at call time, and used both for
 * the workspace provider and as the repo map's input. The repo map reaches the legacy strategy
 * only through a supplier lambda, so its cost is paid only if that lambda is invoked.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.jetbrains.code.features.repomap.cli.buildWorkspaceSnapshot
import ai.jetbrains.code.features.repomap.cli.completion.context.strategy.legacySimilarPlacesByRepomapStrategy
import ai.jetbrains.code.features.repomap.cli.references.buildRepoMapOnAllReferences

import java.nio.file.Path

import kotlin.time.Duration

import kotlinx.coroutines.runBlocking

public fun legacySimilarPlacesByRepomapOnAllReferencesStrategy(
    root: Path,
    pathsToIgnore: Regex?,
    configurations: Map<String, Any?> = mapOf(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    // runBlocking holds the calling thread until the snapshot is built, so constructing the
    // strategy costs a full workspace scan.
    val snapshot = runBlocking {
        buildWorkspaceSnapshot(root, pathsToIgnore)
    }
    // Built and frozen only when the strategy first asks for it
    val repomapOnAllReferences by lazy {
        runBlocking {
            // The runBlocking scope is handed to the builder as its coroutine scope, so any work
            // the builder launches there finishes before the repo map is frozen.
            val repomap = buildRepoMapOnAllReferences(snapshot, this)
            repomap.freeze()
            repomap
        }
    }
    // The lambda defers to the lazy property, so a strategy that never asks for the repo map never
    // builds it.
    return legacySimilarPlacesByRepomapStrategy(
        JVMFileSystemProvider.Read,
        snapshot.workspaceProvider,
        { repomapOnAllReferences },
        JVMDocumentProvider,
        preScoreLimit,
        softTimeout,
        configurations,
    )
}
