/*
 * Maps package names to the directories that hold their Java and Kotlin sources, either building
 * that map from a flow of files and writing it as line-delimited JSON, or reading such a file back
 * into a cache. Building first records each file's package, then inverts that into sets of
 * directories per package. Dumping makes the paths relative so that populate can resolve them
 * against another root.
 */
package ai.grazie.code.features.jvm.completion

import ai.grazie.code.features.java.completion.context.providers.RegexJavaPackageProvider
import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinPackageProvider
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.utils.cache.SuspendableCache
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.bufferedWriter
import kotlin.io.path.relativeTo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object JVMPackageIndexBuilder {
    private val javaPackageProvider = RegexJavaPackageProvider<Path, Path>(JVMDocumentProvider)
    private val kotlinPackageProvider = RegexKotlinPackageProvider<Path, Path>(JVMDocumentProvider)

    /**
     * A null indexPath leaves the cache untouched. Otherwise every package on every line is put
     * into the cache with its stored relative paths resolved against resolvePathsFrom, blocking on
     * each suspendable put.
     */
    fun populate(cache: SuspendableCache<String, List<Path>>, resolvePathsFrom: Path, indexPath: Path?) {
        if (indexPath != null) {
            // Each line of the index is a JSON object mapping package names to lists of paths
            Files.newBufferedReader(indexPath, Charsets.UTF_8).useLines { lines ->
                lines.forEach { line ->
                    Json.decodeFromString<Map<String, List<String>>>(line).forEach {
                        runBlocking {
                            cache.put(it.key, it.value.map { path -> resolvePathsFrom.resolve(path) })
                        }
                    }
                }
            }
        }
    }

    /**
     * Files whose language is neither Java nor Kotlin (Kotlin script included) are left out of the
     * forward index, and files with no detected package are dropped when inverting.
     */
    private suspend fun build(files: Flow<Path>): Map<String, Set<Path>> {
        println("Start building forward index")

        val forwardIndex = mutableMapOf<Path, String?>()
        files.collect { file ->
            when (JVMLanguageProvider.language(file)) {
                Language.java -> {
                    forwardIndex[file] = javaPackageProvider.getPackageName(file)
                }
                Language.kotlin, Language.kotlinScript -> {
                    forwardIndex[file] = kotlinPackageProvider.getPackageName(file)
                }
                else -> Unit
            }
        }

        println("Forward index is built, size = ${forwardIndex.size}")

        println("Start building inverted index")

        val invertedIndex = mutableMapOf<String, MutableSet<Path>>()
        forwardIndex.forEach { (file, packageName) ->
            if (packageName != null) {
                // Stores the file's parent directory, not the file, so a/Foo.java and a/Bar.java
                // both in package p yield p -> {a}.
                invertedIndex.getOrPut(packageName) { mutableSetOf() }.add(file.parent)
            }
        }

        println("Inverted index is built, size = ${invertedIndex.size}")

        return invertedIndex
    }

    /**
     * Writes one line per package, matching the one-object-per-line format that populate reads.
     */
    private fun dump(index: Map<String, Set<Path>>, outputPath: Path, makePathsRelativeTo: Path) {
        outputPath.bufferedWriter().use { writer ->
            index.mapValues { (_, paths) ->
                paths.map { path -> path.relativeTo(makePathsRelativeTo).toString() }
            }.forEach { entry ->
                writer.append(Json.encodeToString(entry)).append('\n')
            }
        }
    }

    /**
     * Runs the whole index build before anything is written to outputPath.
     */
    suspend fun buildAndDumpTo(files: Flow<Path>, outputPath: Path, makePathsRelativeTo: Path) {
        val index = build(files)
        dump(index, outputPath, makePathsRelativeTo)
    }
}
