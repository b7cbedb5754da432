package ai.grazie.code.files.jvm

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import java.nio.file.Path
import kotlin.io.path.extension

/**
 * The language of a local file by its extension.
 */
object JVMLanguageProvider : LanguageProvider<Path> {
    /**
     * Null for an extension no language lists, including a path without one.
     */
    override suspend fun language(path: Path): Language? = Language.findByExtension(path.extension)
}
