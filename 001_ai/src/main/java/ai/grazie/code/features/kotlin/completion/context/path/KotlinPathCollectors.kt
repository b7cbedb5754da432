package ai.grazie.code.features.kotlin.completion.context.path

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.utils.cache.SuspendableCache
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A package search finds at most [searchLimit] declaring files within [searchTimeout]; files of
 * [fileSizeLimit] bytes or more are left out.
 */
data class KotlinPackagePathCollectorConfiguration(
    val searchLimit: Int = 50,
    val searchTimeout: Duration = 1.seconds,
    val fileSizeLimit: Long = PathCollector.Configuration().fileSizeLimit,
)

/**
 * The directories holding files of a package: from [packageCache] (which a prebuilt index fills),
 * else found by searching for the package statement and kept in the cache.
 */
internal suspend fun <Path> packageDirectories(
    packageName: String,
    fs: FileSystemProvider.ReadOnly<Path>,
    textSearchProvider: TextSearchProvider.Plain<Path>,
    packageProvider: PackageProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>,
    configuration: KotlinPackagePathCollectorConfiguration,
): List<Path> = packageCache.getOrPut(packageName) {
    /**
     * A search still running after searchTimeout gives null, which is read as no hits.
     */
    withTimeoutOrNull(configuration.searchTimeout) {
        // The plain search also hits text like "package a.bc" or "package a.b" inside comments.
        // The later filter keeps only files whose own package statement names exactly packageName.
        // One file can hit more than once, hence the first distinct.
        textSearchProvider.searchEverywhere("package $packageName").take(configuration.searchLimit).toList()
    }.orEmpty().map { it.path }.distinct()
        .filter { packageProvider.getPackageName(it) == packageName }
        .mapNotNull { fs.parent(it) }.distinct()
}

/** The files of [packageName] in [origin]'s language (Kotlin and Kotlin script count as one) other than [origin], each once. */
internal suspend fun <Path> FlowCollector<ContextPath<Path>>.emitPackageFiles(
    origin: Path,
    packageName: String,
    type: String,
    emitted: MutableSet<Path>,
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    textSearchProvider: TextSearchProvider.Plain<Path>,
    packageProvider: PackageProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>,
    configuration: KotlinPackagePathCollectorConfiguration,
    accept: suspend (Path) -> Boolean = { true },
) {
    // The emitted set is shared by every call in one collection, so a file reached through several
    // packages is emitted once.
    for (file in packageFiles(origin, packageName, languageProvider, fs, textSearchProvider, packageProvider, packageCache, configuration)) {
        // Emitted is checked before accept, so accept never runs for a file already sent. A
        // rejected file is not recorded, so a later call may test it again.
        if (file !in emitted && accept(file)) {
            emitted.add(file)
            emit(ContextPath(file, type))
        }
    }
}

/** The files of [packageName] in [origin]'s language (Kotlin and Kotlin script count as one), [origin] aside. */
internal suspend fun <Path> packageFiles(
    origin: Path,
    packageName: String,
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    textSearchProvider: TextSearchProvider.Plain<Path>,
    packageProvider: PackageProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>,
    configuration: KotlinPackagePathCollectorConfiguration,
): List<Path> {
    // A .kt origin also takes .kts files and the reverse. An origin of unknown language gives an
    // empty set, so no file matches.
    val languages = languageProvider.language(origin).let { if (it in KOTLIN) KOTLIN else setOfNotNull(it) }
    // Files are sorted by name so the order does not depend on the listing. A directory that fails
    // to list counts as empty. A directory can hold files of other packages, so each file's
    // package is checked again.
    return packageDirectories(packageName, fs, textSearchProvider, packageProvider, packageCache, configuration).flatMap { directory ->
        runCatching { fs.list(directory) }.getOrDefault(emptyList()).sortedBy { fs.name(it) }.filter { file ->
            file != origin && languageProvider.language(file) in languages &&
                fs.size(file) < configuration.fileSizeLimit && packageProvider.getPackageName(file) == packageName
        }
    }.distinct()
}

/**
 * Where what an import names is declared: for `a.b.C`, the offsets of `C`'s declarations in the files of
 * package `a.b` (of `a.b.C.D`, `C`'s, where `a.b.C` is no package: the package is the longest prefix
 * that has files); for `a.b.*`, the start of each file of `a.b`.
 */
internal suspend fun <Path> importedDeclarations(
    origin: Path,
    import: ImportedQualifiedName,
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    textSearchProvider: TextSearchProvider.Plain<Path>,
    packageProvider: PackageProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>,
    configuration: KotlinPackagePathCollectorConfiguration,
): List<Pair<Path, Int>> {
    // An import that names no symbol points at nothing.
    val symbol = import.symbol ?: return emptyList()
    // The longest prefix is tried first. For source [a, b, C] with symbol D, "a.b.C" is tried,
    // then "a.b", then "a". The first prefix that has directories decides the result, even when
    // none of its files declares the name.
    for (size in import.source.size downTo 1) {
        val packageName = import.source.take(size).joinToString(".")
        if (packageDirectories(packageName, fs, textSearchProvider, packageProvider, packageCache, configuration).isEmpty()) continue
        // This is the segment right after the package, or the symbol when the whole source is the
        // package. Source [a, b] with symbol C gives C; source [a, b, C] with symbol D at size 2
        // gives C.
        val name = import.source.getOrNull(size) ?: symbol
        val files = packageFiles(origin, packageName, languageProvider, fs, textSearchProvider, packageProvider, packageCache, configuration)
        // A star import takes every file of the package, at offset 0.
        if (name == "*") return files.map { it to 0 }
        // The name is escaped so it matches literally, and \b keeps "Foo" from matching inside
        // "FooBar". The optional <...> lets `fun <T> name` match.
        val declaration = Regex("\\b(?:class|interface|enum|record|object|fun|val|var|typealias)\\s+(?:<.*>\\s*)?(${Regex.escape(name)})\\b")
        // Only the first match of each file counts. The offset is where the name starts, not the
        // keyword, and files with no match are dropped.
        return files.mapNotNull { file -> declaration.find(fs.read(file).decodeToString())?.let { file to it.groups[1]!!.range.first } }
    }
    return emptyList()
}

/**
 * Kotlin and Kotlin script are treated as one language when picking package files.
 */
private val KOTLIN = setOf(Language.kotlin, Language.kotlinScript)

/** Other Kotlin files of the current file's package. */
class KotlinCurrentPackagePathCollector<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val textSearchProvider: TextSearchProvider.Plain<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fileSearchProvider: FileSearchProvider<Path>,
    private val packageProvider: PackageProvider<Path>,
    private val packageCache: SuspendableCache<String, List<Path>>,
    private val configuration: KotlinPackagePathCollectorConfiguration,
) : PathCollector<Path> {
    // A file with no package statement adds nothing. Excluded workspace files are skipped.
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        val packageName = packageProvider.getPackageName(origin) ?: return
        emitPackageFiles(origin, packageName, TYPE, mutableSetOf(), languageProvider, fs, textSearchProvider, packageProvider, packageCache, configuration) {
            !workspaceProvider.isExcluded(it)
        }
    }

    companion object {
        /**
         * The type name given to each path this collector emits.
         */
        const val TYPE = "CurrentPackage"
    }
}

/**
 * Kotlin files of the current package, then of each enclosing package, nearest first
 * (`a.b.c`, then `a.b`, then `a`).
 */
class KotlinPackageDistancePathCollector<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val textSearchProvider: TextSearchProvider.Plain<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fileSearchProvider: FileSearchProvider<Path>,
    private val packageProvider: PackageProvider<Path>,
    private val packageCache: SuspendableCache<String, List<Path>>,
    private val configuration: KotlinPackagePathCollectorConfiguration,
) : PathCollector<Path> {
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // A file with no package statement adds nothing.
        val segments = packageProvider.getPackageName(origin)?.split('.') ?: return
        // Shared across levels, so a file already emitted for a nearer package is not repeated for
        // an enclosing one.
        val emitted = mutableSetOf<Path>()
        // For "a.b.c", the sizes 3, 2, 1 give "a.b.c", "a.b", then "a".
        for (size in segments.size downTo 1) {
            emitPackageFiles(origin, segments.take(size).joinToString("."), ContextPath.Type.PathDistance.name, emitted, languageProvider, fs,
                textSearchProvider, packageProvider, packageCache, configuration) { !workspaceProvider.isExcluded(it) }
        }
    }
}

/**
 * Files that declare what the current file imports: for `a.b.C`, the files of package `a.b` that
 * declare `C` (a class, object, function, property or type alias of that name; of `a.b.C.D`, those
 * declaring `C` where `a.b.C` is no package); for `a.b.*`, all files of `a.b`.
 */
class KotlinImportedPathCollector<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    private val textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    private val fileSearch: FileSearchProvider<Path>,
    private val packageProvider: PackageProvider<Path>,
    private val importsProvider: ImportsProvider<Path>,
    private val packageCache: SuspendableCache<String, List<Path>>,
    private val configuration: KotlinPackagePathCollectorConfiguration,
) : PathCollector<Path> {
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // Nothing is emitted for files the imports provider does not handle.
        if (!importsProvider.isApplicable(origin)) return
        // Shared across imports, so a file declaring several imported names is emitted once. The
        // declaration offsets are not used here.
        val emitted = mutableSetOf<Path>()
        importsProvider.collectImports(origin).collect { import ->
            importedDeclarations(origin, import, languageProvider, fs, textSearchProviderPlain, packageProvider, packageCache, configuration)
                .forEach { (file, _) -> if (emitted.add(file)) emit(ContextPath(file, TYPE)) }
        }
    }

    companion object {
        /**
         * The type name given to each path this collector emits.
         */
        const val TYPE = "Imported"
    }
}
