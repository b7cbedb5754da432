/*
 * Builds a legacy context-collection strategy around the RepoMap similar-places strategy. Its
 * configuration is looked up by the strategy name in a map the caller supplies. A missing, null or
 * wrongly typed entry falls back to a default SimilarPlacesByRepomapStrategyConfiguration and
 * prints a warning.
 */
package ai.jetbrains.code.features.repomap.cli.completion.context.strategy

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.jetbrains.code.features.repomap.RepoMap
import ai.jetbrains.code.features.repomap.completion.context.strategy.SimilarPlacesByRepomapStrategyConfiguration
import ai.jetbrains.code.features.repomap.completion.context.strategy.similarPlacesByRepomapStrategy

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import kotlin.time.Duration

fun <Path:Any, Document> legacySimilarPlacesByRepomapStrategy(
    fileSystemProviderRead: FileSystemProvider.Read<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    getRepoMap: () -> RepoMap<Path, SyntaxNode>,
    documentProvider: DocumentProvider<Path, Document>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configurations: Map<String, *> = emptyMap<String, Any?>(),
): LegacyContextCollectionStrategy<Path> {
    // The lambda delays the configuration lookup and the strategy construction until the delegate
    // invokes it, and repeats both on each invocation.
    val strategy = {
        val configuration = configurations.effectiveConfiguration("SimilarPlacesByRepomap", SimilarPlacesByRepomapStrategyConfiguration())
        similarPlacesByRepomapStrategy(fileSystemProviderRead, workspaceProvider, getRepoMap, documentProvider, configuration)
    }

    // The name given here matches the configuration key used above.
    return LegacyContextCollectionStrategyDelegate<Path>(
        "SimilarPlacesByRepomap",
        "Provides context items similar to the current place using RepoMap",
        strategy,
        preScoreLimit,
        softTimeout,
    )
}

/**
 * Reified so that the is-check and the class name in the warning work at runtime; a key mapped to
 * null takes the missing-configuration branch because ?.let skips null.
 */
private inline fun <reified Configuration : Any> Map<String, *>.effectiveConfiguration(
    name: String,
    default: Configuration,
): Configuration {
    @Suppress("code:DeprecatedRules")
    return this[name]?.let {
        if (it is Configuration) it
        else {
            println("WARNING: Configuration for $name is not a ${Configuration::class.simpleName}, using default")
            default
        }
    } ?: run {
        println("WARNING: No configuration for $name, using default")
        default
    }
}
