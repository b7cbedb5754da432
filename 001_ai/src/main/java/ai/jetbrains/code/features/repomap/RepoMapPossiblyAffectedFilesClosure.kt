package ai.jetbrains.code.features.repomap

import ai.grazie.code.files.model.FileSystemProvider

internal class RepoMapPossiblyAffectedFilesClosure(private val select: FileSystemProvider.Select) :
    (Node) -> String {
    /**
     * Maps a node to its absolute path string.
     */
    override fun invoke(node: Node) = select.toAbsolutePathString(node)
}
