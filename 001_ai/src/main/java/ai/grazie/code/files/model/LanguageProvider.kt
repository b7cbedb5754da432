package ai.grazie.code.files.model

import kotlin.io.path.extension

/**
 * Tells the language of a file.
 */
interface LanguageProvider<Path> {
    /** The language of [path], or null where it has none of the registered ones. */
    suspend fun language(path: Path): Language?

    companion object {
        /** The language of a local file by its extension; [Language.Unknown] for an unknown one. */
        fun languageOf(path: java.nio.file.Path): Language = Language.findByExtension(path.extension) ?: Language.Unknown
    }
}
