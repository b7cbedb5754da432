/*
 * Command-line entry that builds a reference-based repo map for one project directory and ranks
 * its files against user-given tags. Inside runBlocking it merges the ignore patterns, snapshots
 * the workspace, builds the map, starts one coroutine with the finished map, prints the build time
 * and dumps the top ten files.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.java.cli.completion.context.javaPathsToIgnore
import ai.grazie.code.features.kotlin.cli.completion.context.kotlinPathsToIgnore
import ai.jetbrains.code.features.repomap.cli.buildWorkspaceSnapshot
import ai.jetbrains.code.features.repomap.cli.references.buildRepoMapOnAllReferences
import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.arguments.argument
import com.github.ajalt.clikt.parameters.types.path
import kotlin.time.TimeSource
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class RepoMapOnAllReferencesEvalCommand : CliktCommand(name = "repomap-on-references-eval") {
    private val project by argument(name = "project", help = "Path to a project").path(mustExist = true, canBeFile = false, mustBeReadable = true)
    private val personalization by argument(name = "personalization", help = "Personalization tags")

    override fun run() {
        runBlocking {
            println("Building a RepoMap on all references for $project. " +
                    "Supported languages: Java, Kotlin, Python, JavaScript, TypeScript")

            // Started before snapshotting, so the printed time covers both the snapshot and the
            // map build but not the dump.
            val timeSource = TimeSource.Monotonic.markNow()
            // Each pattern is wrapped in a group before joining, so "a|b" and "c" become
            // "(a|b)|(c)" and one pattern's alternation stays separate from the other.
            val pathsToIgnore = listOf(javaPathsToIgnore, kotlinPathsToIgnore)
                .joinToString(separator = "|") { """(${it.pattern})""" }
                .toRegex()
            val workspaceSnapshot = buildWorkspaceSnapshot(project, pathsToIgnore)
            val repoMap = buildRepoMapOnAllReferences(workspaceSnapshot, this).also {
                // Launched on the runBlocking scope, so run does not return until this coroutine
                // finishes.
                this@runBlocking.launch(block = RepoMapOnAllReferencesEvalCommandRunClosure1x1x1x1(it))
            }
            timeSource.elapsedNow().let {
                println("RepoMap is ready in $it")
            }

            // Tags are split on single spaces: repeated tags collapse in the set, and doubled
            // spaces add an empty tag.
            val personalizationSet = personalization.split(' ').toSet()
            println("Top 10 most relevant files to the personalization \"$personalization\"")
            repoMap.dumpGraph(null, true, 10, System.out, personalizationSet)
        }
    }
}
