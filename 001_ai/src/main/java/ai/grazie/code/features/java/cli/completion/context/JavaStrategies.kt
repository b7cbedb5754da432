/*
 * Builds, for a project rooted at one filesystem Path, the Java one-line completion task and the
 * context-collection strategies that feed it. javaContextCollectionStrategies creates one package
 * cache, fills it through JVMPackageIndexBuilder.populate, and then hands that same cache to five
 * wrapper functions. Each wrapper creates its own JVMWorkspaceProvider over the root with
 * javaPathsToIgnore as the ignore pattern. It wires JVM-backed document, file-system, scan-search
 * and regex or PSI providers into it, and calls the same-named overload from the strategy package
 * inside runBlocking. The cache is populated before any strategy is built, so all five start from
 * the same index.
 */
package ai.grazie.code.features.java.cli.completion.context

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.completion.tasks.java.JavaAiOneLineCompletionTask
import ai.grazie.code.features.java.completion.context.providers.PsiJavaDeclarationsProvider
import ai.grazie.code.features.java.completion.context.providers.RegexJavaImportsProvider
import ai.grazie.code.features.java.completion.context.providers.RegexJavaPackageProvider
import ai.grazie.code.features.java.completion.context.strategy.JavaImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.java.completion.context.strategy.legacyJavaImportedDeclarationsStrategy
import ai.grazie.code.features.java.completion.context.strategy.JavaIouFileAndPackageAndImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.java.completion.context.strategy.legacyJavaIouFileAndPackageAndImportedDeclarationsStrategy
import ai.grazie.code.features.java.completion.context.strategy.JavaPackageAndImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.java.completion.context.strategy.legacyJavaPackageAndImportedDeclarationsStrategy
import ai.grazie.code.features.java.completion.context.strategy.JavaPackageDeclarationsStrategyConfiguration
import ai.grazie.code.features.java.completion.context.strategy.legacyJavaPackageDeclarationsStrategy
import ai.grazie.code.features.java.completion.context.strategy.JavaPackageDistanceStrategyConfiguration
import ai.grazie.code.features.java.completion.context.strategy.legacyJavaPackageDistanceStrategy
import ai.grazie.code.features.jvm.completion.JVMPackageIndexBuilder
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
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.runBlocking

public val javaPathsToIgnore: Regex = "build".toRegex()

public fun JavaAiOneLineCompletionTask(
    root: Path,
    encoder: TextEncoder,
): JavaAiOneLineCompletionTask<Path, Path> {
    // No ignore regex is passed here, unlike the strategy wrappers, so this provider covers the
    // root without the javaPathsToIgnore filter.
    val workspaceProvider = JVMWorkspaceProvider(setOf(root))

    return JavaAiOneLineCompletionTask<Path, Path>(
        documentProvider = JVMDocumentProvider,
        workspaceProvider = workspaceProvider,
        fileSystemProviderSelect = JVMFileSystemProvider.Select,
        encoder = encoder
    )
}

/**
 * Returns five strategies in a fixed order: package distance, package declarations, imported
 * declarations, package plus imported, and the Iou file variant. All share one package cache, and
 * each gets a 300 ms soft timeout. preScoreLimit is left at its default of Int.MAX_VALUE.
 * packageIndexPath is nullable and is only forwarded to populate.
 */
public fun javaContextCollectionStrategies(
    root: Path,
    packageIndexPath: Path?,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
): List<LegacyContextCollectionStrategy<Path>> {
    // Limit and timeout are used only by the three strategies that take searchEverywhere settings
    // (imported, package-and-imported, Iou). The package distance and package declarations
    // strategies have no such parameters.
    val searchEverywhereLimit = 50
    val searchEverywhereTimeout = 1.seconds

    // One cache from String keys to lists of Paths, with capacity 100000, is shared by every
    // strategy in the list. That way it is filled once instead of once per strategy.
    val packageCache = Caching.suspendable<String, List<Path>>(100000)
    // Must run before the strategies are created below, since each wrapper receives this
    // already-populated instance rather than building its own.
    JVMPackageIndexBuilder.populate(packageCache, root, packageIndexPath)
    return listOf(
        legacyJavaPackageDistanceStrategy(
            root = root,
            packageCache = packageCache,
            softTimeout = 300.milliseconds
        ),
        legacyJavaPackageDeclarationsStrategy(
            root = root,
            syntaxNodeProvider = syntaxNodeProvider,
            packageCache = packageCache,
            softTimeout = 300.milliseconds
        ),
        legacyJavaImportedDeclarationsStrategy(
            root = root,
            syntaxNodeProvider = syntaxNodeProvider,
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
            packageCache = packageCache,
            softTimeout = 300.milliseconds
        ),
        legacyJavaPackageAndImportedDeclarationsStrategy(
            root = root,
            syntaxNodeProvider = syntaxNodeProvider,
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
            packageCache = packageCache,
            softTimeout = 300.milliseconds
        ),
        legacyJavaIouFileAndPackageAndImportedDeclarationsStrategy(
            root = root,
            syntaxNodeProvider = syntaxNodeProvider,
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
            packageCache = packageCache,
            softTimeout = 300.milliseconds
        ),
    )
}

/**
 * Blocking wrapper: runBlocking holds the calling thread until the suspending overload returns the
 * strategy. This variant takes neither a syntax node provider nor a declarations provider. Package
 * information comes only from the regex package provider and the shared cache.
 */
public fun legacyJavaPackageDistanceStrategy(
    root: Path,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> = runBlocking {
    // A fresh workspace provider is created per strategy. Within this call the same instance backs
    // the plain text search, the file scan search and the files argument, so all three see the
    // same filtered set of paths.
    val workspaceProvider = JVMWorkspaceProvider(setOf(root), javaPathsToIgnore)
    legacyJavaPackageDistanceStrategy(
        languages = JVMLanguageProvider,
        fileSystem = JVMFileSystemProvider.ReadOnly,
        contents = JVMDocumentProvider,
        textSearch = ScanTextSearchProvider.Plain(
            fs = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider,
        ),
        files = workspaceProvider,
        searchEverywhere = ScanFileSearchProvider(
            select = JVMFileSystemProvider.Select,
            workspaceProvider = workspaceProvider
        ),
        packageProvider = RegexJavaPackageProvider<Path, Path>(JVMDocumentProvider),
        packageCache = packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = JavaPackageDistanceStrategyConfiguration()
    )
}

/**
 * Same wiring as the package distance wrapper, plus a PSI declarations provider. That provider is
 * built from the caller's syntaxNodeProvider and JVMDocumentProvider.
 */
public fun legacyJavaPackageDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> = runBlocking {
    // The ignore pattern is applied here, so scans by this strategy skip paths matching
    // javaPathsToIgnore.
    val workspaceProvider = JVMWorkspaceProvider(setOf(root), javaPathsToIgnore)
    legacyJavaPackageDeclarationsStrategy(
        languages = JVMLanguageProvider,
        fileSystem = JVMFileSystemProvider.ReadOnly,
        textSearch = ScanTextSearchProvider.Plain(
            fs = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider,
        ),
        files = workspaceProvider,
        searchEverywhere = ScanFileSearchProvider(
            select = JVMFileSystemProvider.Select,
            workspaceProvider = workspaceProvider
        ),
        contents = JVMDocumentProvider,
        declarationsProvider = PsiJavaDeclarationsProvider<Path, Path>(JVMDocumentProvider, syntaxNodeProvider),
        packageProvider = RegexJavaPackageProvider<Path, Path>(JVMDocumentProvider),
        packageCache = packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = JavaPackageDeclarationsStrategyConfiguration()
    )
}

/**
 * Adds two things to the package declarations wiring: a regex text search beside the plain one,
 * and a regex imports provider. The searchEverywhere limit and timeout are not passed to the
 * strategy directly. They go inside JavaImportedDeclarationsStrategyConfiguration.
 */
public fun legacyJavaImportedDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> = runBlocking {
    // Shared by plain text search, regex text search and the file scan search in this strategy, so
    // all three scan the same filtered workspace.
    val workspaceProvider = JVMWorkspaceProvider(setOf(root), javaPathsToIgnore)
    legacyJavaImportedDeclarationsStrategy(
        languages = JVMLanguageProvider,
        fileSystem = JVMFileSystemProvider.ReadOnly,
        files = workspaceProvider,
        contents = JVMDocumentProvider,
        textSearch = ScanTextSearchProvider.Plain(
            fs = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider,
        ),
        regexTextSearch = ScanTextSearchProvider.Regex(
            fs = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider,
        ),
        searchEverywhere = ScanFileSearchProvider(
            select = JVMFileSystemProvider.Select,
            workspaceProvider = workspaceProvider
        ),
        declarationsProvider = PsiJavaDeclarationsProvider<Path, Path>(JVMDocumentProvider, syntaxNodeProvider),
        packageProvider = RegexJavaPackageProvider<Path, Path>(JVMDocumentProvider),
        importsProvider = RegexJavaImportsProvider(JVMDocumentProvider, JVMLanguageProvider),
        packageCache = packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = JavaImportedDeclarationsStrategyConfiguration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout
        )
    )
}

/**
 * Takes the same inputs and builds the same providers as the imported-declarations wrapper. It
 * differs only in the overload it delegates to and in using
 * JavaPackageAndImportedDeclarationsStrategyConfiguration to carry the searchEverywhere limit and
 * timeout.
 */
public fun legacyJavaPackageAndImportedDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> = runBlocking {
    // Separate from the providers of the other wrappers, even when all are built from the same
    // root in javaContextCollectionStrategies.
    val workspaceProvider = JVMWorkspaceProvider(setOf(root), javaPathsToIgnore)
    legacyJavaPackageAndImportedDeclarationsStrategy(
        languages = JVMLanguageProvider,
        fileSystem = JVMFileSystemProvider.ReadOnly,
        contents = JVMDocumentProvider,
        files = workspaceProvider,
        textSearch = ScanTextSearchProvider.Plain(
            fs = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider,
        ),
        regexTextSearch = ScanTextSearchProvider.Regex(
            fs = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider,
        ),
        searchEverywhere = ScanFileSearchProvider(
            select = JVMFileSystemProvider.Select,
            workspaceProvider = workspaceProvider
        ),
        declarationsProvider = PsiJavaDeclarationsProvider<Path, Path>(JVMDocumentProvider, syntaxNodeProvider),
        packageProvider = RegexJavaPackageProvider<Path, Path>(JVMDocumentProvider),
        importsProvider = RegexJavaImportsProvider(JVMDocumentProvider, JVMLanguageProvider),
        packageCache = packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = JavaPackageAndImportedDeclarationsStrategyConfiguration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout
        )
    )
}

/**
 * Same provider set and parameters as the package-and-imported wrapper. It delegates to the Iou
 * file overload and carries the searchEverywhere limit and timeout in
 * JavaIouFileAndPackageAndImportedDeclarationsStrategyConfiguration. With the values from
 * javaContextCollectionStrategies, that means a limit of 50, a 1 second search timeout and a 300
 * ms soft timeout.
 */
public fun legacyJavaIouFileAndPackageAndImportedDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> = runBlocking {
    // Built with javaPathsToIgnore like every other wrapper, so this strategy and the four before
    // it all exclude the same paths.
    val workspaceProvider = JVMWorkspaceProvider(setOf(root), javaPathsToIgnore)
    legacyJavaIouFileAndPackageAndImportedDeclarationsStrategy(
        languages = JVMLanguageProvider,
        fileSystem = JVMFileSystemProvider.ReadOnly,
        contents = JVMDocumentProvider,
        files = workspaceProvider,
        textSearch = ScanTextSearchProvider.Plain(
            fs = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider,
        ),
        regexTextSearch = ScanTextSearchProvider.Regex(
            fs = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider,
        ),
        searchEverywhere = ScanFileSearchProvider(
            select = JVMFileSystemProvider.Select,
            workspaceProvider = workspaceProvider
        ),
        declarationsProvider = PsiJavaDeclarationsProvider<Path, Path>(JVMDocumentProvider, syntaxNodeProvider),
        packageProvider = RegexJavaPackageProvider<Path, Path>(JVMDocumentProvider),
        importsProvider = RegexJavaImportsProvider(JVMDocumentProvider, JVMLanguageProvider),
        packageCache = packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = JavaIouFileAndPackageAndImportedDeclarationsStrategyConfiguration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout
        )
    )
}
