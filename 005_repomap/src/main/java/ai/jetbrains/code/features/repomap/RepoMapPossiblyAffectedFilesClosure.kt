/*
 * Converts a path to its absolute path string through the read-only file system provider given at
 * construction.
 */
package ai.jetbrains.code.features.repomap

import ai.koog.rag.base.files.FileSystemProvider

internal class RepoMapPossiblyAffectedFilesClosure<Path>(private val receiver: FileSystemProvider.ReadOnly<Path>) : (Path) -> String {
    override operator fun invoke(path: Path): String {
        return receiver.toAbsolutePathString(path)
    }
}
