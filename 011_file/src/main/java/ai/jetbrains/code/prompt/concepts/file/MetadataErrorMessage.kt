package ai.jetbrains.code.prompt.concepts.file

import ai.grazie.code.files.model.FileSystemProvider

/**
 * Builds the error text only when invoked, so the absolute path is resolved just when the message
 * is actually needed.
 */
private class MetadataErrorMessage(private val fs: FileSystemProvider.ReadOnly, private val path: Any) : () -> String {
    override fun invoke(): String = "Unable to retrieve metadata for ${fs.toAbsolutePathString(path)}"
}
