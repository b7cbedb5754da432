/*
 * Supplies the map-building step for RepoMapCommand. The given project's snapshot, minus files
 * matching the Java or Kotlin ignore patterns, is turned into a repo map from imports within the
 * caller's coroutine scope.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.java.cli.completion.context.javaPathsToIgnore
import ai.grazie.code.features.kotlin.cli.completion.context.kotlinPathsToIgnore
import ai.jetbrains.code.features.repomap.RepoMap
import ai.jetbrains.code.features.repomap.cli.buildWorkspaceSnapshot
import ai.jetbrains.code.features.repomap.cli.imports.buildRepoMapOnImports
import com.github.ajalt.clikt.parameters.arguments.argument
import com.github.ajalt.clikt.parameters.types.path
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope

class RepoMapOnImportsCommand : RepoMapCommand("repomap-on-imports") {
    private val project by argument(name = "project", help = "Path to a project").path(mustExist = true, canBeFile = false, mustBeReadable = true)

    override suspend fun buildRepoMap(cs: CoroutineScope): RepoMap<Path, *> {
        // This is the same grouped alternation as the references command, so a path is skipped if
        // either language's pattern matches.
        val pathsToIgnore = listOf(javaPathsToIgnore, kotlinPathsToIgnore)
            .joinToString(separator = "|") { """(${it.pattern})""" }
            .toRegex()
        val workspaceSnapshot = buildWorkspaceSnapshot(project, pathsToIgnore)
        return buildRepoMapOnImports(project, workspaceSnapshot, cs)
    }
}
