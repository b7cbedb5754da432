/*
 * Builds an import-based RepoMap over every file in a workspace snapshot. A JVM package index is
 * built in the background on the IO dispatcher, written to a temporary JSONL file, loaded into a
 * bounded cache and wrapped as a frozen cache. Meanwhile the text, file and document providers are
 * created. The function then awaits that cache, which the resolve provider needs, passes each
 * snapshot file to the RepoMap, waits for all requested files and returns the map, printing
 * timings along the way.
 */
package ai.jetbrains.code.features.repomap.cli.imports

import ai.grazie.code.features.jvm.completion.JVMPackageIndexBuilder
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.search.scan.ScanFileSearchProvider
import ai.grazie.code.files.model.search.scan.ScanTextSearchProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.utils.cache.Caching
import ai.jetbrains.code.features.repomap.RepoMap
import ai.jetbrains.code.features.repomap.cli.WorkspaceSnapshot
import java.nio.file.Files
import java.nio.file.Path
import kotlin.time.measureTime
import kotlin.time.measureTimedValue
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.asFlow

/**
 * Maximum number of entries in the JVM package cache
 */
private const val PACKAGE_CACHE_SIZE = 100_000

suspend fun buildRepoMapOnImports(
    projectPath: Path,
    snapshot: WorkspaceSnapshot,
    cs: CoroutineScope,
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
    concurrency: Int = RepoMap.DEFAULT_CONCURRENCY
): RepoMap<Path, ImportedQualifiedName> {
    println(
        "Building a RepoMap on imports for ${snapshot.files.size} files. Supported languages: Java, Kotlin and Python"
    )

    val workspaceProvider = snapshot.workspaceProvider
    val files = snapshot.files

    // Build the JVM package index in the background
    val jvmPackageCache = cs.async(Dispatchers.IO) {
        measureTimedValue {
            // The index takes a round trip through disk: buildAndDumpTo writes it from the
            // snapshot files, then populate reads it back into a cache capped at
            // PACKAGE_CACHE_SIZE entries.
            val jvmPackageCacheFile = Files.createTempFile("jvm-package-cache", ".jsonl")
            JVMPackageIndexBuilder.buildAndDumpTo(
                files.asFlow(), jvmPackageCacheFile, projectPath
            )
            val cache = Caching.suspendable<String, List<Path>>(PACKAGE_CACHE_SIZE)
            JVMPackageIndexBuilder.populate(cache, projectPath, jvmPackageCacheFile)
            FrozenSuspendableCache(cache).also {
                // Deleting the temp file is best effort; runCatching swallows a failure so the
                // built cache is still returned.
                runCatching { Files.delete(jvmPackageCacheFile) }
            }
        }.also { println("Building a JVM package cache took ${it.duration}") }
            .value
    }

    // Dependencies:
    val languageProvider = JVMLanguageProvider
    val fileSystemProvider = JVMFileSystemProvider.ReadOnly
    val textSearchPlain = ScanTextSearchProvider.Plain(fileSystemProvider, workspaceProvider)
    val textSearchRegex = ScanTextSearchProvider.Regex(fileSystemProvider, workspaceProvider)
    val fileSearchProvider = ScanFileSearchProvider(JVMFileSystemProvider.Select, workspaceProvider)
    val documentProvider = JVMDocumentProvider
    // Suspends until indexing finishes; creating the providers first lets that setup overlap the
    // background work.
    val packageCache = jvmPackageCache.await()

    // RepoMap instance:
    val resolveProvider: ImportComposedResolveProvider =
        ImportComposedResolveProvider(
            languageProvider,
            fileSystemProvider,
            textSearchPlain,
            textSearchRegex,
            fileSearchProvider,
            workspaceProvider,
            documentProvider,
            packageCache
        )
    val refProvider = ImportComposedReferenceProvider()
    val repoMap = RepoMap<Path, ImportedQualifiedName>(
        refProvider, resolveProvider, JVMFileSystemProvider.Select,
        cs, dispatcher = dispatcher, concurrency = concurrency
    )

    val repoMapTime = measureTime {
        // Each file is only requested here; the wait after the loop makes the measured time and
        // the returned map cover every requested file.
        for (file: Path in files) {
            repoMap.processFile(file)
        }
        repoMap.waitForRequestedFilesToBeProcessed()
    }
    println("RepoMap has been built in $repoMapTime")
    return repoMap
}
