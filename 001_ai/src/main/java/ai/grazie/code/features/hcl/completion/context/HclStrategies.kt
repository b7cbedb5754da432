/*
 * Builds JVM-backed HCL completion pieces rooted at a single directory.
 * hclContextCollectionStrategies returns one strategy, the directory variables-and-locals strategy
 * with a 300 ms soft timeout. The public legacy builder hands JVM language, file-system, workspace
 * and document providers, a plain scanning text search, the variables provider, the limits and a
 * default configuration to the lower-level overload. That overload runs inside runBlocking, so
 * building a strategy blocks the calling thread until it returns.
 */
package ai.grazie.code.features.hcl.completion.context

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.completion.tasks.hcl.HclAiOneLineCompletionTask
import ai.grazie.code.features.hcl.completion.HclDirectoryVariablesAndLocalsStrategyConfiguration
import ai.grazie.code.features.hcl.completion.legacyHclDirectoryVariablesAndLocalsStrategy
import ai.grazie.code.features.hcl.completion.providers.HclVariablesProvider
import ai.grazie.code.features.hcl.completion.providers.RegexHclVariablesProvider
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.search.scan.ScanTextSearchProvider
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.model.nlp.encoder.TextEncoder

import java.nio.file.Path

import kotlinx.coroutines.runBlocking

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/**
 * Default context collection strategies for HCL files under [root].
 */
public fun hclContextCollectionStrategies(
    root: Path,
): List<LegacyContextCollectionStrategy<Path>> = listOf(
    legacyHclDirectoryVariablesAndLocalsStrategy(root, softTimeout = 300.milliseconds),
)

/**
 * Builds the task from the JVM document provider, a workspace limited to root, the Select
 * file-system provider and the given encoder.
 */
internal fun HclAiOneLineCompletionTask(root: Path, encoder: TextEncoder): HclAiOneLineCompletionTask<Path, Path> =
    HclAiOneLineCompletionTask(
        JVMDocumentProvider,
        JVMWorkspaceProvider(setOf(root)),
        JVMFileSystemProvider.Select,
        encoder
    )

/**
 * preScoreLimit defaults to Int.MAX_VALUE and the variables provider to the regex one over JVM
 * documents. softTimeout has no default, so every caller must pass it.
 */
public fun legacyHclDirectoryVariablesAndLocalsStrategy(
    root: Path,
    variablesProvider: HclVariablesProvider<Path> = RegexHclVariablesProvider(JVMDocumentProvider),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration
): LegacyContextCollectionStrategy<Path> = runBlocking {
    // The same workspace backs both the text search and the strategy itself
    val workspaceProvider = JVMWorkspaceProvider(setOf(root))
    // Text search reads through the ReadOnly file-system provider, while the strategy itself
    // receives the Select provider. The configuration is created here with its default values.
    legacyHclDirectoryVariablesAndLocalsStrategy(
        JVMLanguageProvider,
        JVMFileSystemProvider.Select,
        workspaceProvider,
        JVMDocumentProvider,
        ScanTextSearchProvider.Plain(
            JVMFileSystemProvider.ReadOnly,
            workspaceProvider
        ),
        variablesProvider,
        preScoreLimit,
        softTimeout,
        HclDirectoryVariablesAndLocalsStrategyConfiguration()
    )
}
