package ai.grazie.code.features.kotlin.completion.context

import ai.grazie.code.features.kotlin.completion.context.path.KotlinPackagePathCollectorConfiguration
import ai.grazie.code.features.kotlin.completion.context.path.importedDeclarations
import ai.grazie.code.features.resolve.SymbolIndex
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.utils.cache.SuspendableCache
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter

/**
 * Resolves an import of a JVM file to the declarations it names, found through the package's files
 * (see the imported path collector): `a.b.C` to `C`'s declarations in package `a.b`, `a.b.*` to the
 * package's files.
 */
open class KotlinImportsResolver<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    private val textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    private val fileSearch: FileSearchProvider<Path>,
    private val packageProvider: PackageProvider<Path>,
    private val packageCache: SuspendableCache<String, List<Path>>,
    private val configuration: Configuration,
) {
    /** A package search finds at most [searchLimit] files within [searchTimeout]. */
    data class Configuration(val searchLimit: Int = 50, val searchTimeout: Duration = 1.seconds)

    /**
     * The configured limit and timeout bound the package search of the path collector. Each
     * declaration found becomes a position in its file.
     */
    suspend fun resolve(path: Path, reference: ImportedQualifiedName): Flow<SourcePosition<Path>> =
        importedDeclarations(
            path, reference, languageProvider, fs, textSearchProviderPlain, packageProvider, packageCache,
            KotlinPackagePathCollectorConfiguration(configuration.searchLimit, configuration.searchTimeout),
        ).map { (file, offset) -> SourcePosition(file, offset) }.asFlow()
}

/**
 * Resolves an import of a file in [languages] through the project's symbol index: the definitions of
 * the imported name that stand in a file of the imported package. Star imports name no symbol.
 */
open class KotlinImportsSymbolIndexResolver<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val packageProvider: PackageProvider<Path>,
    private val symbolIndex: SymbolIndex<Path>,
    private val languages: Set<Language> = setOf(Language.Kotlin, Language.KotlinScript),
) : ResolveProvider<Path, ImportedQualifiedName> {
    /**
     * Only Kotlin and Kotlin script files by default. A caller may pass other languages.
     */
    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) in languages

    override suspend fun resolve(path: Path, caretOffset: ImportedQualifiedName): Flow<SourcePosition<Path>> {
        // A name with no symbol, or a star import, names nothing to look up, so no positions
        // result.
        val symbol = caretOffset.symbol?.takeIf { it != "*" } ?: return emptyFlow()
        // Every leading part of the qualified source counts, e.g. [a, b, c] gives {"a.b.c", "a.b",
        // "a"}. An empty source gives no packages and so no match.
        val packages = (caretOffset.source.size downTo 1).map { caretOffset.source.take(it).joinToString(".") }.toSet()
        // The filter runs as the flow is collected, asking the package of each definition's file
        // in turn.
        return symbolIndex.getDefinitions(symbol).filter { packageProvider.getPackageName(it.path) in packages }
    }
}
