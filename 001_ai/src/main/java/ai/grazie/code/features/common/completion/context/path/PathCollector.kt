package ai.grazie.code.features.common.completion.context.path

import ai.grazie.DataHolder
import ai.grazie.code.activity.model.EditorActivityProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.insight.model.WorkspaceProvider
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

/** A file to collect context from, with the [origin] (the way) it was found by. */
class ContextPath<Path>(val path: Path, val origin: String = Type.Unknown.name) : DataHolder() {
    /**
     * The origin stores the type's name, so a path made from a type and one made from the same
     * name as a string compare equal.
     */
    constructor(path: Path, type: Type) : this(path, type.name)

    enum class Type { Unknown, CurrentFile, CurrentDirectory, PathDistance, RecentFiles, Project }

    /**
     * Equality covers only path and origin, so one file found in two ways gives two distinct
     * paths. Data under keys is ignored.
     */
    override fun equals(other: Any?): Boolean = other is ContextPath<*> && other.path == path && other.origin == origin
    override fun hashCode(): Int = 31 * path.hashCode() + origin.hashCode()
    override fun toString(): String = "ContextPath($path, $origin)"
}

/** Finds the files to collect context from for a place in a file. */
interface PathCollector<Path> {
    suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int)

    /** Files of [fileSizeLimit] bytes or more are left out. */
    data class Configuration(val fileSizeLimit: Long = 100 * 1024)
}

fun <Path> PathCollector<Path>.paths(origin: Path, offset: Int): Flow<ContextPath<Path>> = flow { emitPaths(origin, offset) }

/** Whether [path] is small enough for [configuration]. */
suspend fun <Path> FileSystemProvider.Read<Path>.fitsConfiguration(path: Path, configuration: PathCollector.Configuration): Boolean =
    size(path) < configuration.fileSizeLimit

/** The files (not directories) of [directory]. */
fun <Path> listDirectoryFiles(directory: Path, select: FileSystemProvider.Select<Path>): Flow<Path> {
    // Listing happens only when the result is collected, and again on every collection.
    val entries = flow { select.list(directory).forEach { emit(it) } }
    return flow { entries.collect(ListDirectoryFilesCollector(this, select)) }
}

/**
 * The files below [start] (breadth first), leaving out what [workspaceProvider] excludes, with
 * whatever is below an excluded directory.
 */
fun <Path> traverseAllProjectFilesFrom(
    start: List<Path>,
    fileSystemProvider: FileSystemProvider.Select<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
): Flow<Path> {
    val all = flow {
        // A first-in, first-out queue gives breadth-first order: every entry of a directory comes
        // out before anything deeper.
        val queue = ArrayDeque(start)
        while (queue.isNotEmpty()) {
            val path = queue.removeFirst()
            // Exclusion is checked before a directory is listed, so nothing below an excluded
            // directory is ever visited.
            if (workspaceProvider.isExcluded(path)) continue
            if (fileSystemProvider.isDirectory(path)) queue.addAll(fileSystemProvider.list(path)) else emit(path)
        }
    }
    return UtilsTraverseAllProjectFilesFromInvokeSuspendInlinedFilterClosure2x1(all, workspaceProvider)
}

@JvmName("traverseAllProjectFilesFromEach")
fun <Path> List<Path>.traverseAllProjectFilesFrom(
    fileSystemProvider: FileSystemProvider.Select<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
): Flow<Path> = traverseAllProjectFilesFrom(this, fileSystemProvider, workspaceProvider)

/** Maps found files to context paths found by distance. */
internal class PathDistancePathCollectorEmitPathsInlinedMapClosure<Path>(private val upstream: Flow<Path>) : Flow<ContextPath<Path>> {
    // Every path is marked as found by path distance, whatever the upstream flow produced it from.
    override suspend fun collect(collector: FlowCollector<ContextPath<Path>>) =
        upstream.collect { collector.emit(ContextPath(it, ContextPath.Type.PathDistance)) }
}

/** The current file itself. */
class CurrentPathCollector<Path> : PathCollector<Path> {
    /**
     * This emits exactly one path, the origin itself, whatever the offset.
     */
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) =
        emit(ContextPath(origin, ContextPath.Type.CurrentFile))
}

/** The paths of each of [pathCollectors], up to [collectContextConcurrency] of them collected at once. */
class AggregatedPathCollector<Path>(
    private val pathCollectors: List<PathCollector<Path>>,
    private val collectContextConcurrency: Int = 1,
) : PathCollector<Path> {
    @OptIn(ExperimentalCoroutinesApi::class)
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) =
        emitAll(pathCollectors.asFlow().flatMapMerge(collectContextConcurrency.coerceAtLeast(1)) { it.paths(origin, offset) })
}

/** The queried-language files the user worked in lately, the latest first, at most [recentFilesLimit]. */
class RecentFilesPathCollector<Path>(
    private val queriedLanguages: LanguageSet,
    private val languageProvider: LanguageProvider<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val editorActivityProvider: EditorActivityProvider<Path>,
    private val fileSystemProviderRead: FileSystemProvider.Read<Path>,
    private val configuration: PathCollector.Configuration,
    private val recentFilesLimit: Int = Int.MAX_VALUE,
) : PathCollector<Path> {
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // The current file is dropped first and does not count. The limit then applies before the
        // language, exclusion and size checks, so fewer than recentFilesLimit paths may come out.
        editorActivityProvider.recentFiles().asSequence().filter { it != origin }.take(recentFilesLimit).forEach {
            // A size check that throws counts as a misfit, so a file that cannot be measured is
            // skipped rather than ending the walk.
            if (queriedLanguages.contains(languageProvider.language(it)) && !workspaceProvider.isExcluded(it) &&
                runCatching { fileSystemProviderRead.fitsConfiguration(it, configuration) }.getOrDefault(false)
            ) emit(ContextPath(it, ContextPath.Type.RecentFiles))
        }
    }
}
