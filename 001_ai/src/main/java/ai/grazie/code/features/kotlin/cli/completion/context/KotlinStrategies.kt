/*
 * Builds the Kotlin context-collection strategies and completion tasks for the command-line tool,
 * all rooted at one local directory. kotlinContextCollectionStrategies fills one package cache
 * from the root and an optional index, then passes that same cache to five wrapper functions. Each
 * wrapper assembles its own workspace, search, package, import and declaration providers. It then
 * calls, inside runBlocking, the imported builder that has the same name and a longer parameter
 * list, so the wrapper blocks the calling thread until a finished strategy comes back. The two
 * task factories wrap the root in a workspace provider and pass it to the task constructor.
 */
package ai.grazie.code.features.kotlin.cli.completion.context

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.completion.tasks.kotlin.KotlinAiMultiLineCompletionTask
import ai.grazie.code.features.completion.tasks.kotlin.KotlinAiOneLineCompletionTask
import ai.grazie.code.features.jvm.completion.JVMPackageIndexBuilder
import ai.grazie.code.features.kotlin.completion.context.providers.PsiKotlinDeclarationsProvider
import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinImportsProvider
import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinPackageProvider
import ai.grazie.code.features.kotlin.completion.context.strategy.KotlinImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.kotlin.completion.context.strategy.KotlinIouFileAndPackageAndImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.kotlin.completion.context.strategy.KotlinPackageAndImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.kotlin.completion.context.strategy.KotlinPackageDeclarationsStrategyConfiguration
import ai.grazie.code.features.kotlin.completion.context.strategy.KotlinPackageDistanceStrategyConfiguration
import ai.grazie.code.features.kotlin.completion.context.strategy.legacyKotlinImportedDeclarationsStrategy
import ai.grazie.code.features.kotlin.completion.context.strategy.legacyKotlinIouFileAndPackageAndImportedDeclarationsStrategy
import ai.grazie.code.features.kotlin.completion.context.strategy.legacyKotlinPackageAndImportedDeclarationsStrategy
import ai.grazie.code.features.kotlin.completion.context.strategy.legacyKotlinPackageDeclarationsStrategy
import ai.grazie.code.features.kotlin.completion.context.strategy.legacyKotlinPackageDistanceStrategy
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.search.scan.ScanFileSearchProvider
import ai.grazie.code.files.model.search.scan.ScanTextSearchProvider
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.model.nlp.encoder.TextEncoder
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache

import java.nio.file.Path

import kotlinx.coroutines.runBlocking

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * Path pattern given to every workspace provider that the strategy wrappers below build; the two
 * completion task factories build their workspace provider without it.
 */
val kotlinPathsToIgnore = "build".toRegex()

/**
 * Returns the five strategies in a fixed order: package distance, package declarations, imported
 * declarations, package plus imported declarations, then the Iou file variant. indexPath may be
 * null and is handed to the index builder as is. Each call creates a new cache and repopulates it,
 * and it builds new providers for every strategy.
 */
fun kotlinContextCollectionStrategies(
    root: Path,
    indexPath: Path?,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
): List<LegacyContextCollectionStrategy<Path>> {
    // This limit and the timeout below go into each strategy's configuration as its searchLimit
    // and searchTimeout.
    val searchLimit = 50
    val searchTimeout = 1.seconds
    // One cache, keyed by String and holding lists of paths, is shared by all five strategies
    // instead of one cache per strategy.
    val packageCache = Caching.suspendable<String, List<Path>>(100_000)
    // Runs before any strategy is built, so the cache that the strategies receive already holds
    // whatever the index builder put there for root and, when given, indexPath.
    JVMPackageIndexBuilder.populate(packageCache, root, indexPath)

    // Equals the wrappers' default, but it is passed explicitly so all five strategies get the
    // same value.
    val preScoreLimit = Int.MAX_VALUE
    // Each strategy also receives this 300 ms soft timeout, which is separate from the one-second
    // search timeout above.
    val softTimeout = 300.milliseconds

    // Context collection strategies
    return listOf(
        legacyKotlinPackageDistanceStrategy(
            root, searchLimit, searchTimeout, packageCache,
            preScoreLimit = preScoreLimit,
            softTimeout = softTimeout,
        ),
        legacyKotlinPackageDeclarationsStrategy(
            root, syntaxNodeProvider, searchLimit, searchTimeout, packageCache,
            preScoreLimit = preScoreLimit,
            softTimeout = softTimeout,
        ),
        legacyKotlinImportedDeclarationsStrategy(
            root, syntaxNodeProvider, searchLimit, searchTimeout, packageCache,
            preScoreLimit = preScoreLimit,
            softTimeout = softTimeout,
        ),
        legacyKotlinPackageAndImportedDeclarationsStrategy(
            root, syntaxNodeProvider, searchLimit, searchTimeout, packageCache,
            preScoreLimit = preScoreLimit,
            softTimeout = softTimeout,
        ),
        legacyKotlinIouFileAndPackageAndImportedDeclarationsStrategy(
            root, syntaxNodeProvider, searchLimit, searchTimeout, packageCache,
            preScoreLimit = preScoreLimit,
            softTimeout = softTimeout,
        ),
    )
}

/**
 * Named like the task class it builds, so callers write it like a constructor call that takes only
 * a root and an encoder. The explicit type arguments and the four arguments at the inner call
 * match the class constructor, not this two-parameter function, so the call does not recurse.
 */
fun KotlinAiOneLineCompletionTask(root: Path, encoder: TextEncoder) =
    with(JVMWorkspaceProvider(setOf(root))) {
        // Inside with, this is the JVMWorkspaceProvider covering only root, with no ignore
        // pattern.
        KotlinAiOneLineCompletionTask<Path, Path>(
            JVMDocumentProvider,
            this,
            JVMFileSystemProvider.Select,
            encoder
        )
    }

/**
 * Mirrors the one-line factory argument for argument; only the task class that is built differs.
 */
fun KotlinAiMultiLineCompletionTask(root: Path, encoder: TextEncoder) =
    with(JVMWorkspaceProvider(setOf(root))) {
        KotlinAiMultiLineCompletionTask<Path, Path>(
            JVMDocumentProvider,
            this,
            JVMFileSystemProvider.Select,
            encoder
        )
    }

/**
 * Uses only package lookups and plain text search: no syntax node provider, import provider or
 * declaration provider is involved. runBlocking makes this call block the current thread until the
 * inner builder returns.
 */
fun legacyKotlinPackageDistanceStrategy(
    root: Path,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> = runBlocking {
    // Each wrapper builds its own workspace provider over root with kotlinPathsToIgnore, so the
    // five strategies share the package cache but no providers.
    val workspaceProvider = JVMWorkspaceProvider(setOf(root), kotlinPathsToIgnore)
    // Plain text search reads through the read-only file system, while the file search below uses
    // the Select file system provider.
    val textSearchProviderPlain = ScanTextSearchProvider.Plain(JVMFileSystemProvider.ReadOnly, workspaceProvider)
    val fileSearchProvider = ScanFileSearchProvider.invoke(JVMFileSystemProvider.Select, workspaceProvider)
    val packageProvider = RegexKotlinPackageProvider(JVMDocumentProvider)
    // searchEverywhereLimit and searchEverywhereTimeout reach the strategy only through this
    // configuration object.
    val strategyConfiguration = KotlinPackageDistanceStrategyConfiguration(
        searchLimit = searchEverywhereLimit,
        searchTimeout = searchEverywhereTimeout,
    )

    // Resolves to the imported builder with the longer parameter list, not to this wrapper.
    // Positional arguments must follow that builder's order, and the order differs between
    // builders: here the document provider comes third.
    legacyKotlinPackageDistanceStrategy(
        JVMLanguageProvider,
        JVMFileSystemProvider.ReadOnly,
        JVMDocumentProvider,
        textSearchProviderPlain,
        workspaceProvider,
        fileSearchProvider,
        packageProvider,
        packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = strategyConfiguration,
    )
}

/**
 * Built like the package-distance wrapper, plus a declarations provider that reads through the
 * caller's syntaxNodeProvider.
 */
fun legacyKotlinPackageDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> = runBlocking {
    val workspaceProvider = JVMWorkspaceProvider(setOf(root), kotlinPathsToIgnore)
    val textSearchProviderPlain = ScanTextSearchProvider.Plain(JVMFileSystemProvider.ReadOnly, workspaceProvider)
    val fileSearchProvider = ScanFileSearchProvider.invoke(JVMFileSystemProvider.Select, workspaceProvider)
    val packageProvider = RegexKotlinPackageProvider(JVMDocumentProvider)
    val strategyConfiguration = KotlinPackageDeclarationsStrategyConfiguration(
        searchLimit = searchEverywhereLimit,
        searchTimeout = searchEverywhereTimeout,
    )
    // Declarations come from syntax nodes of documents, so this provider combines the document
    // provider with the syntax node provider passed in.
    val declarationsProvider = PsiKotlinDeclarationsProvider(JVMDocumentProvider, syntaxNodeProvider)

    // Here the document provider comes sixth, after the file search provider, unlike in the
    // package-distance call.
    legacyKotlinPackageDeclarationsStrategy(
        JVMLanguageProvider,
        JVMFileSystemProvider.ReadOnly,
        textSearchProviderPlain,
        workspaceProvider,
        fileSearchProvider,
        JVMDocumentProvider,
        packageProvider,
        declarationsProvider,
        packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = strategyConfiguration,
    )
}

/**
 * Builds the widest provider set: plain and regex text search, plus package, import and
 * declaration providers, all over one workspace.
 */
fun legacyKotlinImportedDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> = runBlocking {
    val workspaceProvider = JVMWorkspaceProvider(setOf(root), kotlinPathsToIgnore)
    val textSearchProviderPlain = ScanTextSearchProvider.Plain(JVMFileSystemProvider.ReadOnly, workspaceProvider)
    // Regex text search runs over the same read-only file system and workspace as the plain
    // search.
    val textSearchProviderRegex = ScanTextSearchProvider.Regex(JVMFileSystemProvider.ReadOnly, workspaceProvider)
    val fileSearchProvider = ScanFileSearchProvider.invoke(JVMFileSystemProvider.Select, workspaceProvider)
    val packageProvider = RegexKotlinPackageProvider(JVMDocumentProvider)
    // Unlike the package provider, the imports provider also takes the language provider.
    val importsProvider = RegexKotlinImportsProvider(JVMDocumentProvider, JVMLanguageProvider)
    val declarationsProvider = PsiKotlinDeclarationsProvider(JVMDocumentProvider, syntaxNodeProvider)
    val strategyConfiguration = KotlinImportedDeclarationsStrategyConfiguration(
        searchLimit = searchEverywhereLimit,
        searchTimeout = searchEverywhereTimeout,
    )

    // Argument order is language, file system, both text searches with plain first, workspace,
    // file search and document provider, then the package, import and declaration providers and
    // finally the cache.
    legacyKotlinImportedDeclarationsStrategy(
        JVMLanguageProvider,
        JVMFileSystemProvider.ReadOnly,
        textSearchProviderPlain,
        textSearchProviderRegex,
        workspaceProvider,
        fileSearchProvider,
        JVMDocumentProvider,
        packageProvider,
        importsProvider,
        declarationsProvider,
        packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = strategyConfiguration,
    )
}

/**
 * Builds the same providers as the imported-declarations wrapper; only the configuration type and
 * the target builder differ.
 */
fun legacyKotlinPackageAndImportedDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> = runBlocking {
    val workspaceProvider = JVMWorkspaceProvider(setOf(root), kotlinPathsToIgnore)
    val textSearchProviderPlain = ScanTextSearchProvider.Plain(JVMFileSystemProvider.ReadOnly, workspaceProvider)
    val textSearchProviderRegex = ScanTextSearchProvider.Regex(JVMFileSystemProvider.ReadOnly, workspaceProvider)
    val fileSearchProvider = ScanFileSearchProvider.invoke(JVMFileSystemProvider.Select, workspaceProvider)
    val packageProvider = RegexKotlinPackageProvider(JVMDocumentProvider)
    val importsProvider = RegexKotlinImportsProvider(JVMDocumentProvider, JVMLanguageProvider)
    val declarationsProvider = PsiKotlinDeclarationsProvider(JVMDocumentProvider, syntaxNodeProvider)
    val strategyConfiguration = KotlinPackageAndImportedDeclarationsStrategyConfiguration(
        searchLimit = searchEverywhereLimit,
        searchTimeout = searchEverywhereTimeout,
    )

    // Takes its arguments in the same positional order as the imported-declarations builder call.
    legacyKotlinPackageAndImportedDeclarationsStrategy(
        JVMLanguageProvider,
        JVMFileSystemProvider.ReadOnly,
        textSearchProviderPlain,
        textSearchProviderRegex,
        workspaceProvider,
        fileSearchProvider,
        JVMDocumentProvider,
        packageProvider,
        importsProvider,
        declarationsProvider,
        packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = strategyConfiguration,
    )
}

/**
 * Uses the same provider set as the two wrappers above, but its target builder expects the
 * document provider in third place, before the text searches.
 */
fun legacyKotlinIouFileAndPackageAndImportedDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> = runBlocking {
    val workspaceProvider = JVMWorkspaceProvider(setOf(root), kotlinPathsToIgnore)
    val textSearchProviderPlain = ScanTextSearchProvider.Plain(JVMFileSystemProvider.ReadOnly, workspaceProvider)
    val textSearchProviderRegex = ScanTextSearchProvider.Regex(JVMFileSystemProvider.ReadOnly, workspaceProvider)
    val fileSearchProvider = ScanFileSearchProvider.invoke(JVMFileSystemProvider.Select, workspaceProvider)
    val packageProvider = RegexKotlinPackageProvider(JVMDocumentProvider)
    val importsProvider = RegexKotlinImportsProvider(JVMDocumentProvider, JVMLanguageProvider)
    val declarationsProvider = PsiKotlinDeclarationsProvider(JVMDocumentProvider, syntaxNodeProvider)
    // Like the other four configurations, this one receives only the shared search limit and
    // timeout.
    val strategyConfiguration = KotlinIouFileAndPackageAndImportedDeclarationsStrategyConfiguration(
        searchLimit = searchEverywhereLimit,
        searchTimeout = searchEverywhereTimeout,
    )

    // The document provider comes third here, matching the package-distance builder rather than
    // the other declaration builders.
    legacyKotlinIouFileAndPackageAndImportedDeclarationsStrategy(
        JVMLanguageProvider,
        JVMFileSystemProvider.ReadOnly,
        JVMDocumentProvider,
        textSearchProviderPlain,
        textSearchProviderRegex,
        workspaceProvider,
        fileSearchProvider,
        packageProvider,
        importsProvider,
        declarationsProvider,
        packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = strategyConfiguration,
    )
}
