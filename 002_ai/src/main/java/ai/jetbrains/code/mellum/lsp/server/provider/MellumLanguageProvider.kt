/*
 * Picks a URI's language from its file extension via Language.findByExtension, giving null when no
 * language matches.
 */
package ai.jetbrains.code.mellum.lsp.server.provider

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import java.net.URI
import java.nio.file.Paths
import kotlin.io.path.extension

object MellumLanguageProvider : LanguageProvider<URI> {
    override suspend fun language(path: URI): Language? =
        Language.findByExtension(Paths.get(path).extension)
}
