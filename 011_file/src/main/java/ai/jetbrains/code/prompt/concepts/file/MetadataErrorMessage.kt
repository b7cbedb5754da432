/*
 * Builds a deferred error message for a path whose metadata could not be read.
 */
package ai.jetbrains.code.prompt.concepts.file

import ai.grazie.code.files.model.FileSystemProvider

internal class MetadataErrorMessage<Path>(private val fs: FileSystemProvider.ReadOnly<Path>, private val path: Path) : () -> String {
    /**
     * The absolute path is resolved at each invocation, not at construction.
     */
    override fun invoke(): String = "Unable to retrieve metadata for ${fs.toAbsolutePathString(path)}"
}
