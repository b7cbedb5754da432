/*
 * Exposes a RepoMap to an LLM agent as three tools: ranked files for a set of query terms,
 * definitions of a named symbol with source snippets, and files linked to a given file in the
 * reference graph. The ToolRegistry.Builder extensions build each tool from the same root, repo
 * map and read-only file system, then register it. Each tool's execute takes its deserialized
 * Args, queries the RepoMap, and turns result paths into root-relative strings with fs.relativize.
 * It then returns a numbered plain-text list. Any exception inside execute is caught, logged and
 * returned as an error string, so the agent sees failures as ordinary tool output.
 */
package ai.jetbrains.code.features.repomap.tools

import ai.jetbrains.code.features.repomap.RepoMap
import ai.koog.agents.core.tools.Tool
import ai.koog.agents.core.tools.ToolRegistry
import ai.koog.agents.core.tools.annotations.LLMDescription
import ai.koog.prompt.text.text
import ai.koog.rag.base.files.DocumentProvider
import ai.koog.rag.base.files.FileSystemProvider
import ai.koog.rag.base.files.readText
import ai.koog.rag.base.files.toPosition
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

/**
 * Tools for interacting with the repository map.
 * These tools allow a LLM agent to query the repository map for relevant files and symbol definitions.
 */
object RepoMapTools {
    /**
     * Adds a tool that finds the most relevant files based on a query.
     *
     * @param root The project root directory
     * @param repoMap The repository map to query
     * @param fs The file system path provider
     */
    @JvmName(
        "relevantFiles",
    )
    /**
     * Root, repoMap and fs are handed to the tool unchanged, so the listed paths are relative to
     * whatever root is passed here.
     */
    fun <Path : Any> ToolRegistry.Builder.relevantFiles(
        root: Path,
        repoMap: RepoMap<Path, *>,
        fs: FileSystemProvider.ReadOnly<Path>,
    ) = tool(GetRelevantFilesTool(root, repoMap, fs))

    /**
     * Adds a tool that finds definitions of a symbol.
     *
     * @param root The project root directory
     * @param repoMap The repository map to query
     * @param fs The file system path provider
     */
    @JvmName(
        "symbolDefinitions",
    )
    /**
     * Registers the definition lookup, which tries an exact match first and then a fuzzy search
     * only if the exact one finds nothing.
     */
    fun <Path : Any> ToolRegistry.Builder.symbolDefinitions(
        root: Path,
        repoMap: RepoMap<Path, *>,
        fs: FileSystemProvider.ReadOnly<Path>,
    ) = tool(FindSymbolDefinitionsTool(root, repoMap, fs))

    @JvmName(
        "relatedFiles",
    )
    /**
     * The registered tool reads its path argument as an absolute path string through fs, not as a
     * path relative to root.
     */
    fun <Path : Any> ToolRegistry.Builder.relatedFiles(
        root: Path,
        repoMap: RepoMap<Path, *>,
        fs: FileSystemProvider.ReadOnly<Path>,
    ) = tool(FindRelatedFilesTool(root, repoMap, fs))

    /**
     * Retrieves the top N most relevant files from the repository map based on a query.
     */
    class GetRelevantFilesTool<Path : Any>(
        private val root: Path,
        private val repoMap: RepoMap<Path, *>,
        private val fs: FileSystemProvider.ReadOnly<Path>,
    ) : Tool<GetRelevantFilesTool.Args, String>(
            argsSerializer = Args.serializer(),
            resultSerializer = String.serializer(),
            name = "get_relevant_files",
            description =
                text {
                    +"This tool retrieves the most relevant files from the repository map based on a query. "
                    +"It uses a graph of code references to determine file importance and relevance. "
                    +"The query should contain ONLY terms that might appear in file names or code identifiers. "
                    +"Results are ranked by relevance to the query and importance in the codebase."
                },
        ) {
        companion object {
            /**
             * Each tool class has its own logger, used both for the extracted inputs and for the
             * message of any caught exception.
             */
            private val logger = KotlinLogging.logger {}
        }

        // With kotlinx.serialization, an omitted limit takes the default of 10; only query is
        // required.
        @Serializable
        data class Args(
            @property:LLMDescription(
                "The query string used to find relevant files. " +
                    "This should ONLY contain terms that might appear in file names or code identifiers. " +
                    "Multiple terms can be provided to improve search accuracy, e.g. " +
                    "`server get_client database_query`",
            )
            val query: String,
            @property:LLMDescription(
                "The maximum number of files to return. Defaults to 10 if not specified.",
            )
            val limit: Int = 10,
        )

        override suspend fun execute(args: Args): String =
            try {
                /**
                 * The query is split on spaces, commas and periods, and blanks are dropped. For
                 * example, "server get_client, db.query" becomes {server, get_client, db, query}.
                 * Underscores are kept, and the set removes repeated terms.
                 */
                val codeEntities =
                    args.query.split(" ", ",", ".")
                        .filter { it.isNotBlank() }
                        .map { it.trim() }
                        .toSet()
                logger.info { "Code entities extracted from the query: $codeEntities" }
                /**
                 * The ranking comes from the iteration order of the returned map's entries, so the
                 * order of the list depends on getScores returning its entries sorted.
                 */
                val scoredFiles = repoMap.getScores(codeEntities)
                buildString {
                    // The header shows the requested limit even when fewer files are listed. A
                    // negative limit makes take throw IllegalArgumentException, which the catch
                    // below returns as an error string.
                    appendLine("Top ${args.limit} Most Relevant Files:")
                    scoredFiles.entries.take(args.limit).forEachIndexed { index, (file, score) ->
                        appendLine("${index + 1}. ${fs.relativize(root, file)} (Score: $score)")
                    }
                }
            } catch (e: Exception) {
                // The message is both logged and returned as the tool's result, so execute never
                // throws to the agent.
                logger.error { "Error retrieving top files: ${e.message}" }
                "Error retrieving top files: ${e.message}"
            }
    }

    class FindSymbolDefinitionsTool<Path : Any>(
        private val root: Path,
        private val repoMap: RepoMap<Path, *>,
        private val fs: FileSystemProvider.ReadOnly<Path>,
    ) : Tool<FindSymbolDefinitionsTool.Args, String>(
            argsSerializer = Args.serializer(),
            resultSerializer = String.serializer(),
            name = "find_function_or_class_definitions",
            description =
                text {
                    +"Find files that define a function or class of a given name"
                    +"Prefer it over other search tools for function/class name lookups."
                },
        ) {
        companion object {
            private val logger = KotlinLogging.logger {}
        }

        @Serializable
        data class Args(
            @property:LLMDescription(
                "The exact name to find definitions for. Do not use regex syntax.",
            )
            val name: String,
        )

        // Results are capped at 10 definitions in both the exact and the fuzzy pass, and no
        // argument changes this cap.
        override suspend fun execute(args: Args): String =
            try {
                /**
                 * The flag is set only inside the ifEmpty lambda, so it is true exactly when the
                 * exact search found nothing and the fuzzy results are the ones listed.
                 */
                var fuzzy = false
                /**
                 * Each flow is cut to 10 items before toList collects it. The second search, which
                 * passes true, runs only when the first one yields an empty list.
                 */
                val definitions =
                    repoMap.getDefinitions(args.name)
                        .take(10)
                        .toList()
                        .ifEmpty {
                            fuzzy = true
                            repoMap.getDefinitions(args.name, true)
                                .take(10)
                                .toList()
                        }
                /**
                 * Each definition is destructured as a pair whose second part holds a path and an
                 * offset. The whole file is read once per definition, even when several
                 * definitions share a file.
                 */
                val snippets =
                    definitions.map { (_, sp) ->
                        val content = fs.readText(sp.path)
                        // The start and end both sit at column 0 of the definition's line. The
                        // excerpt is then framed only by before and after: 4 lines of
                        // context before and 20 after, for 25 lines at most.
                        val position = sp.offset.toPosition(content)
                        // Only the line of the offset counts here. The column is reset to 0, so
                        // two definitions on the same line give the same excerpt.
                        content.excerpt(
                            range =
                                DocumentProvider.DocumentRange(
                                    start = position.copy(line = position.line, column = 0),
                                    end = position.copy(line = position.line, column = 0),
                                ),
                            before = 4,
                            after = 20,
                        )
                    }.also { logger.info { "Found ${it.size} definitions for symbol: ${args.name}" } }
                buildString {
                    // The list is empty only when both the exact and the fuzzy search returned no
                    // definitions.
                    if (snippets.isEmpty()) {
                        appendLine("No definitions found.")
                    } else {
                        // The fuzzy header tells the agent that the names listed may differ from
                        // the name it asked for.
                        if (fuzzy) {
                            appendLine(
                                "No '${args.name}' exact match found." +
                                    " Similar definitions found in the following files:",
                            )
                        } else {
                            appendLine("Definitions for '${args.name}' found in the following files:")
                        }
                        // Zipping by index pairs each definition with its own snippet, because
                        // snippets was mapped from definitions in the same order. definition.first
                        // is the matched name, which can differ from args.name in fuzzy mode.
                        definitions.zip(snippets).forEachIndexed { index, (definition, snippet) ->
                            appendLine("${index + 1}. '${definition.first}' in ${fs.relativize(root, definition.second.path)}")
                            appendLine("Snippet from file:")
                            // The snippet is appended without a trailing newline, so the break
                            // before the next numbered entry depends on how the excerpt text ends.
                            append(snippet)
                        }
                    }
                }
            } catch (e: Exception) {
                // A failure to read any one file ends the whole call with this error string, so no
                // partial list is returned.
                logger.error { "Error retrieving definitions: ${e.message}" }
                "Error retrieving definitions: ${e.message}"
            }
    }

    class FindRelatedFilesTool<Path : Any>(
        val root: Path,
        val repoMap: RepoMap<Path, *>,
        val fs: FileSystemProvider.ReadOnly<Path>,
    ) : Tool<FindRelatedFilesTool.Args, String>(
            argsSerializer = Args.serializer(),
            resultSerializer = String.serializer(),
            name = "find_related_files",
            description =
                text {
                    +"This tool retrieves the most important files related to a specific file in the repository. "
                    +"It analyzes the code reference graph to identify files that are most closely connected to the specified file. "
                    +"Results include both files that the specified file depends on (outgoing references) and files that depend on it (incoming references), "
                    +"sorted by their importance."
                },
        ) {
        companion object {
            private val logger = KotlinLogging.logger {}
        }

        @Serializable
        data class Args(
            @property:LLMDescription(
                "The path of the file for which to find important related files. " +
                    "This should be a valid file path in the repository.",
            )
            val path: String,
            @property:LLMDescription(
                "The maximum number of important files to return. Defaults to 10 if not specified.",
            )
            val limit: Int = 10,
        )

        override suspend fun execute(args: Args): String =
            try {
                /**
                 * If the string cannot be turned into a path, the exception lands in the catch
                 * below.
                 */
                val path = fs.fromAbsolutePathString(args.path)
                /**
                 * The limit is passed to getImportantFilesFor itself, not applied here, so the
                 * size of the list is up to the repo map.
                 */
                val importantFiles = repoMap.getImportantFilesFor(path, args.limit)
                logger.info { "Found ${importantFiles.size} important files for: ${args.path}" }
                buildString {
                    appendLine("Important files related to '${args.path}':")
                    // An empty result gives one message for both cases, a file missing from the
                    // map and a file with no links, since the two are not told apart here.
                    if (importantFiles.isEmpty()) {
                        appendLine("No important files found. The specified file may not exist in the repository map or has no connections.")
                    } else {
                        importantFiles.forEachIndexed { index, file ->
                            appendLine("${index + 1}. ${fs.relativize(root, file)}")
                        }
                    }
                }
            } catch (e: Exception) {
                // The message is logged and also returned as the tool output, in the same way as
                // the other two tools.
                logger.error { "Error retrieving important files: ${e.message}" }
                "Error retrieving important files: ${e.message}"
            }
    }
}
