/*
 * A suspendable yes/no predicate over paths, queried with a file system view during traversal.
 */
package ai.grazie.code.files.model.filter

import ai.grazie.code.files.model.FileSystemProvider

fun interface TraversalFilter<Path> {
    suspend fun show(path: Path, fs: FileSystemProvider.Select<Path>): Boolean
    suspend fun hide(path: Path, fs: FileSystemProvider.Select<Path>): Boolean = !show(path, fs)

    companion object {
        // Shows every path, so hide always returns false.
        fun <Path> Any(): TraversalFilter<Path> = object : TraversalFilter<Path> {
            override suspend fun show(path: Path, fs: FileSystemProvider.Select<Path>): Boolean = true
        }
    }
}
