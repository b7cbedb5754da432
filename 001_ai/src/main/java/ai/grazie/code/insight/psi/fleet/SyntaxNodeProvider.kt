package ai.grazie.code.insight.psi.fleet

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.jetbrains.lang.parsing.builder.parse2
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import java.util.Collections

/** Parses the text of files into syntax trees. */
interface SyntaxNodeProvider<Path> {
    /** The syntax tree of [text] in [language]; throws for a language it has no parser for. */
    suspend fun parse(text: CharSequence, language: Language): SyntaxNode
}

/**
 * Parses with a fresh parser of the language from [parserProviders] and keeps the last [capacity] trees, so
 * the same text of the same language is parsed once.
 */
class CachedSyntaxNodeProvider<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val parserProviders: Map<Language, () -> FleetPsiParser>,
    private val capacity: Int = 64,
) : SyntaxNodeProvider<Path> {
    /**
     * With access order on, reads move an entry to the end, so the least recently used tree is
     * evicted past [capacity]; reads change the map, hence the lock.
     */
    private val cache: MutableMap<Pair<Language, String>, SyntaxNode> = Collections.synchronizedMap(
        object : LinkedHashMap<Pair<Language, String>, SyntaxNode>(16, 0.75f, true) {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Pair<Language, String>, SyntaxNode>?) = size > capacity
        }
    )

    override suspend fun parse(text: CharSequence, language: Language): SyntaxNode {
        // The whole text is part of the key, so any edit misses the cache.
        val key = language to text.toString()
        cache[key]?.let { return it }
        // A fresh parser per miss; an unknown language throws before anything is cached.
        val parser = parserProviders[language]?.invoke() ?: throw IllegalArgumentException("No parser for $language")
        return parse2(parser, text).also { cache[key] = it }
    }
}
