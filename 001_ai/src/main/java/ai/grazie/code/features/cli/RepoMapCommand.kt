/*
 * Runs an interactive console session over a RepoMap of file paths. A subclass builds the map
 * inside the runBlocking scope, and the build is timed. The command then prints a help text and
 * reads stdin line by line, dispatching on the first space-separated token to dump nodes or edges,
 * list important files or list files relevant to personalization tags. parseRootAndLimit turns the
 * optional arguments into a path and limit pair, and printPaths prints each path with its score
 * taken from getScores.
 */
package ai.grazie.code.features.cli

import ai.jetbrains.code.features.repomap.RepoMap
import com.github.ajalt.clikt.core.CliktCommand
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.time.measureTimedValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

abstract class RepoMapCommand(name: String) : CliktCommand(name = name) {
    /**
     * Receives the runBlocking coroutine scope, so any coroutine launched on it must finish before
     * run returns.
     */
    abstract suspend fun buildRepoMap(cs: CoroutineScope): RepoMap<Path, *>

    override fun run() = runBlocking {
        val repoMap: RepoMap<Path, *>
        val buildTime = measureTimedValue {
            buildRepoMap(this).apply {
                // The launch is started from the runBlocking scope with the built map as argument.
                // The measured duration therefore covers only the build and the scheduling of this
                // job, not the job's own work.
                launch(block = RepoMapCommandRunRepoMapClosure1x1x1x1(this))
            }
        }

        repoMap = buildTime.value
        println("RepoMap has been provided in ${buildTime.duration}")

        val help = """
        |Usage:
        |  nodes [<path|limit>]: prints RepoMap's nodes and their score
        |    * path (optional) is used as a filter -- only the passed path's recursive children are printed
        |    * limit (optional) - maximum number of nodes to display
        |    * can be used as: nodes, nodes <path>, nodes <limit>, nodes <path> <limit>
        |  nodes-edges [<path|limit>]: prints entire RepoMap
        |    * path (optional) is used as a filter -- only the passed path's recursive children are printed
        |    * limit (optional) - maximum number of nodes to display
        |    * can be used as: nodes-edges, nodes-edges <path>, nodes-edges <limit>, nodes-edges <path> <limit>
        |  most-important <path> [<limit>]: prints the most important files inside the passed directory or for the passed file
        |    * path (required) - directory or file to analyze
        |    * limit (optional) - maximum number of files to display (default: 10)
        |  most-important-rec <path> [<limit>]: prints the most important files inside the passed directory including all its subdirectories
        |    * path (required) - directory to analyze
        |    * limit (optional) - maximum number of files to display (default: 10)
        |  relevant <limit> <personalization>: prints the most relevant files to the given personalization string
        |    * limit (required) - maximum number of files to display
        |    * personalization (required) - string to personalize the most relevant files with, e.g. "repo map" 
        |  help: prints this help message
        |  exit: exits the program
    """.trimMargin()

        println(help)

        // useLines closes the reader, and with it System.in, once the lambda ends: at end of input
        // or when "exit" returns from it.
        BufferedReader(InputStreamReader(System.`in`)).useLines { lines ->
            lines.forEach { line ->
                val tokens = line.split(' ')
                val cmd = tokens.first()
                // Tokens come from splitting on single spaces, so doubled spaces produce empty
                // tokens. Unknown commands and blank lines match no branch and are silently
                // ignored.
                when (cmd) {
                    "help" -> println(help)
                    "exit" -> return@useLines
                    "nodes" -> {
                        val (rootPath, limit) = parseRootAndLimit(tokens)
                        repoMap.dumpGraph(root = rootPath, skipEdges = true, limit = limit, dumpTo = System.out)
                    }
                    "nodes-edges" -> {
                        val (rootPath, limit) = parseRootAndLimit(tokens)
                        repoMap.dumpGraph(root = rootPath, skipEdges = false, limit = limit, dumpTo = System.out)
                    }
                    "most-important" -> {
                        val (path, limitOrNull) = parseRootAndLimit(tokens)
                        // This command requires a path. With no argument, or only a numeric one,
                        // the path is null and the !! throws, which ends run.
                        path!!
                        val limit = limitOrNull ?: 10

                        // A directory is searched non-recursively, the false flag. A file is
                        // handed to getImportantFilesFor instead.
                        if (Files.isDirectory(path)) {
                            val scores = repoMap.getScores()
                            val mostImportantFiles = repoMap.getMostImportantFiles(path, limit, false)
                            mostImportantFiles.printPaths(scores)
                        } else {
                            val scores = repoMap.getScores()
                            repoMap.getImportantFilesFor(path, limit).printPaths(scores)
                        }
                    }
                    "most-important-rec" -> {
                        val (path, limitOrNull) = parseRootAndLimit(tokens)
                        path!!
                        val limit = limitOrNull ?: 10

                        if (Files.isDirectory(path)) {
                            val scores = repoMap.getScores()
                            val mostImportantFiles = repoMap.getMostImportantFiles(path, limit, true)
                            mostImportantFiles.printPaths(scores)
                        } else {
                            println("Files are not supported")
                        }
                    }
                    "relevant" -> {
                        // For "relevant 5 repo map", args is "5 repo map", limit is 5 and the tags
                        // are {repo, map}. For "relevant repo map", the first word "repo" is not a
                        // number, so limit falls back to 10 and the tags are only {map}.
                        val args = line.substringAfter("relevant ")
                        val limit = args.substringBefore(' ').toIntOrNull() ?: 10
                        val pers = args.substringAfter(' ').split(' ').toSet()
                        repoMap.dumpGraph(root = null, skipEdges = true, limit = limit, dumpTo = System.out, personalizationTags = pers)
                    }
                }
            }
        }
    }

    /**
     * Maps tokens after the command: "nodes 20" gives (null, 20), "nodes src 20" gives (src, 20),
     * "nodes src" gives (src, null) and "nodes" gives (null, null). A numeric first argument is
     * always read as the limit, so in "nodes 20 src" the "src" is ignored.
     */
    private fun parseRootAndLimit(tokens: List<String>): Pair<Path?, Int?> {
        val a0 = tokens.getOrNull(1)
        val a1 = tokens.getOrNull(2)

        return when {
            a0?.toIntOrNull() != null -> null to a0.toInt()
            a0 != null && a1?.toIntOrNull() != null -> Paths.get(a0) to a1.toInt()
            a0 != null -> Paths.get(a0) to null
            else -> null to null
        }
    }

    private fun List<Path>.printPaths(scores: Map<Path, Double>) {
        forEach {
            // Paths missing from the score map print as 0.0000. The format uses the default
            // locale, so the decimal separator can vary.
            val score = scores.getOrDefault(it, 0.0)
            println("Node: $it (PageRank: ${"%.4f".format(score)})")
        }
    }
}
