/*
 * Resolves the identifier under the caret to definition positions. It first asks a local resolve
 * provider and, only if that finds nothing, looks the name up in a symbol index filtered by
 * language.
 */
package ai.grazie.code.features.resolve

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.textByPath
import ai.grazie.code.insight.model.LocalResolveProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

class DummyResolveProvider<Path, Document>(
    private val symbolIndex: SymbolIndex<Path>,
    private val localResolveProviders: List<LocalResolveProvider<Path, Long>>,
    internal val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, Document>,
    internal val queriedLanguages: LanguageSet = LanguageSet.Any
) : ResolveProvider<Path, Long> {
    override suspend fun isApplicable(path: Path): Boolean = true

    /**
     * If the document has no text or the caret is not on an identifier, the result is empty and no
     * provider is asked.
     */
    override suspend fun resolve(path: Path, caretOffset: Long): Flow<SourcePosition<Path>> {
        val text = documentProvider.textByPath(path) ?: return emptyFlow()
        val identifierName = extractIdentifierAtOffset(text, caretOffset.toInt()) ?: return emptyFlow()

        // Only the first applicable local provider is used, and it resolves by caret offset, not
        // by the extracted name.
        val localResolveProvider = localResolveProviders.firstOrNull { it.isApplicable(path) }
        val localDefinitions = localResolveProvider
            ?.resolve(path, caretOffset)
            .orEmpty()
        if (localDefinitions.isNotEmpty()) {
            return localDefinitions.asFlow()
        }

        // Index hits become SourcePositions and are kept only when their file's language is in
        // queriedLanguages, which defaults to LanguageSet.Any.
        return symbolIndex.getDefinitions(identifierName)
            .map { SourcePosition(it.path, it.offset) }
            .filter { queriedLanguages.contains(languageProvider.language(it.path)) }
    }

    // Scans left and right from the offset over identifier characters.
    private fun extractIdentifierAtOffset(text: String, offset: Int): String? {
        var start = offset
        var end = offset

        // Example: for "foo bar" at offset 1, start moves 1, 0, -1; the end loop then moves 1, 2,
        // 3 and stops at the space.
        while (start >= 0 && start < text.length && Character.isJavaIdentifierPart(text[start])) {
            start--
        }

        while (end < text.length && Character.isJavaIdentifierPart(text[end])) {
            end++
        }

        // start points just before the identifier, hence start + 1; "foo bar" at 1 gives
        // substring(0, 3) = "foo". A caret on a space or at the end of the text leaves start ==
        // end, so the result is null.
        return if (start < end) text.substring(start + 1, end).takeIf(String::isNotBlank) else null
    }
}
