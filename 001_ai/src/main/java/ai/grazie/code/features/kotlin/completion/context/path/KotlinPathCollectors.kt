package ai.grazie.code.features.kotlin.completion.context.path

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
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
    withTimeoutOrNull(configuration.searchTimeout) {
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
    val languages = languageProvider.language(origin).let { if (it in KOTLIN) KOTLIN else setOfNotNull(it) }
    for (directory in packageDirectories(packageName, fs, textSearchProvider, packageProvider, packageCache, configuration)) {
        for (file in runCatching { fs.list(directory) }.getOrDefault(emptyList()).sortedBy { fs.name(it) }) {
            if (file == origin || file in emitted || languageProvider.language(file) !in languages) continue
            if (fs.size(file) >= configuration.fileSizeLimit || packageProvider.getPackageName(file) != packageName) continue
            if (!accept(file)) continue
            emitted.add(file)
            emit(ContextPath(file, type))
        }
    }
}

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
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        val packageName = packageProvider.getPackageName(origin) ?: return
        emitPackageFiles(origin, packageName, TYPE, mutableSetOf(), languageProvider, fs, textSearchProvider, packageProvider, packageCache, configuration) {
            !workspaceProvider.isExcluded(it)
        }
    }

    companion object {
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
        val segments = packageProvider.getPackageName(origin)?.split('.') ?: return
        val emitted = mutableSetOf<Path>()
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
        if (!importsProvider.isApplicable(origin)) return
        val emitted = mutableSetOf<Path>()
        importsProvider.collectImports(origin).collect { import ->
            val symbol = import.symbol ?: return@collect
            // Outer classes are tried as well: the package is the longest prefix that has files.
            for (size in import.source.size downTo 1) {
                val packageName = import.source.take(size).joinToString(".")
                if (packageDirectories(packageName, fs, textSearchProviderPlain, packageProvider, packageCache, configuration).isEmpty()) continue
                val name = import.source.getOrNull(size) ?: symbol
                emitPackageFiles(origin, packageName, TYPE, emitted, languageProvider, fs, textSearchProviderPlain, packageProvider, packageCache,
                    configuration) { file -> name == "*" || declares(file, name) }
                break
            }
        }
    }

    private suspend fun declares(file: Path, name: String): Boolean =
        textSearchProviderRegex.searchIn(file, Regex("\\b(class|interface|enum|record|object|fun|val|var|typealias)\\s+(<.*>\\s*)?${Regex.escape(name)}\\b"), recursive = false)
            .take(1).toList().isNotEmpty()

    companion object {
        const val TYPE = "Imported"
    }
}
