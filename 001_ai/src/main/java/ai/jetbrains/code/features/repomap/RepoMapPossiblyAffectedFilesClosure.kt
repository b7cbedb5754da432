/*
 * Maps a path to its absolute path string through the given file system select.
 */
package ai.jetbrains.code.features.repomap

import ai.grazie.code.files.model.FileSystemProvider

internal class RepoMapPossiblyAffectedFilesClosure<Path>(private val select: FileSystemProvider.Select<Path>) :
    (Path) -> String {
    override fun invoke(node: Path) = select.toAbsolutePathString(node)
}
