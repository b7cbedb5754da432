/*
 * Command-line command, registered as "repomap-on-references", that builds a repo map from every
 * reference in a project directory, skipping paths matched by the Java and Kotlin ignore patterns.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.java.cli.completion.context.javaPathsToIgnore
import ai.grazie.code.features.kotlin.cli.completion.context.kotlinPathsToIgnore
import ai.jetbrains.code.features.repomap.RepoMap
import ai.jetbrains.code.features.repomap.cli.buildWorkspaceSnapshot
import ai.jetbrains.code.features.repomap.cli.references.buildRepoMapOnAllReferences

import com.github.ajalt.clikt.parameters.arguments.argument
import com.github.ajalt.clikt.parameters.types.path

import java.nio.file.Path

import kotlinx.coroutines.CoroutineScope

class RepoMapOnAllReferencesCommand : RepoMapCommand("repomap-on-references") {
  /**
   * Clikt checks at parse time that the path exists, is a readable directory and is not a file.
   */
  private val project by argument("project", help = "Path to a project")
    .path(mustExist = true, canBeFile = false, mustBeReadable = true)

  override suspend fun buildRepoMap(cs: CoroutineScope): RepoMap<Path, *> {
    // Each pattern is wrapped in parentheses before joining with "|", so its own alternations stay
    // inside its group.
    val pathsToIgnore = Regex(listOf(javaPathsToIgnore, kotlinPathsToIgnore).joinToString("|") { "(${it.pattern})" })
    // The ignore regex is applied while building the snapshot, before any references are
    // collected.
    val snapshot = buildWorkspaceSnapshot(project, pathsToIgnore)
    return buildRepoMapOnAllReferences(snapshot, cs)
  }
}
