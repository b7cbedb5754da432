package ai.grazie.code.files.jvm

import ai.grazie.code.files.model.DocumentProvider
import java.nio.file.Path
import kotlin.io.path.isRegularFile
import kotlin.io.path.readText

/**
 * Documents of the local file system: a document is the path of an existing file.
 */
object JVMDocumentProvider : DocumentProvider<Path, Path> {
    /**
     * Directories and missing paths have no document.
     */
    override suspend fun document(path: Path): Path? = path.takeIf { it.isRegularFile() }

    /**
     * Read as UTF-8, the default charset of readText.
     */
    override suspend fun text(document: Path): CharSequence = document.readText()
}
