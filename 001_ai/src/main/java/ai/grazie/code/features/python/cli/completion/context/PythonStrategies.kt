/*
 * Assembles JVM-backed Python completion parts for one root directory.
 * pythonContextCollectionStrategies builds two legacy context strategies, one for imported modules
 * and packages and one for their declarations, which share one search cache and one set of
 * timeouts. Each strategy helper makes its own workspace and scan-based file search provider over
 * the root, then hands them to the same-named generic function along with the JVM language, file
 * system and document providers.
 */
package ai.grazie.code.features.python.cli.completion.context

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.completion.tasks.python.PythonAiMultiLineCompletionTask
import ai.grazie.code.features.completion.tasks.python.PythonAiOneLineCompletionTask
import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider
import ai.grazie.code.features.python.completion.context.strategy.PythonImportedModulesAndPackagesDeclarationsStrategyConfiguration
import ai.grazie.code.features.python.completion.context.strategy.legacyPythonImportedModulesAndPackagesDeclarationsStrategy
import ai.grazie.code.features.python.completion.context.strategy.PythonImportedModulesAndPackagesStrategyConfiguration
import ai.grazie.code.features.python.completion.context.strategy.legacyPythonImportedModulesAndPackagesStrategy
import ai.grazie.code.features.python.completion.providers.PsiPythonDeclarationsProvider
import ai.grazie.code.features.python.completion.providers.PsiPythonImportsProvider
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.search.scan.ScanFileSearchProvider
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.model.nlp.encoder.TextEncoder
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache

import java.nio.file.Path

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.runBlocking

/**
 * The modules-and-packages strategy comes first and the declarations strategy second. Both keep
 * the default preScoreLimit, and the first also keeps the default concurrency of -1.
 */
fun pythonContextCollectionStrategies(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
): List<LegacyContextCollectionStrategy<Path>> {
    // This value goes into each strategy's configuration object as searchEverywhereTimeout.
    val searchEverywhereTimeout = 1.seconds
    // Both strategies use this one cache instance, so paths cached for a qualified name by one can
    // be read by the other. The 10_000 is the sole argument to Caching.suspendable.
    val searchCache: SuspendableCache<ImportedQualifiedName, List<Path>> = Caching.suspendable(10_000)
    // Both strategies get this soft timeout, which is separate from the 1-second
    // searchEverywhereTimeout.
    val softTimeout = 300.milliseconds

    return listOf(
        legacyPythonImportedModulesAndPackagesStrategy(
            root = root,
            syntaxNodeProvider = syntaxNodeProvider,
            searchEverywhereTimeout = searchEverywhereTimeout,
            searchCache = searchCache,
            softTimeout = softTimeout,
        ),
        legacyPythonImportedModulesAndPackagesDeclarationsStrategy(
            root = root,
            syntaxNodeProvider = syntaxNodeProvider,
            searchEverywhereTimeout = searchEverywhereTimeout,
            declarationOptions = PythonDeclarationsProvider.DeclarationOptions(),
            searchCache = searchCache,
            softTimeout = softTimeout,
        ),
    )
}

/**
 * The function shares the task class's name, so a call reads like a constructor call, and with
 * JVMDocumentProvider both type parameters are Path. Each call makes a new workspace provider
 * covering only root.
 */
fun PythonAiOneLineCompletionTask(root: Path, encoder: TextEncoder): PythonAiOneLineCompletionTask<Path, Path> = PythonAiOneLineCompletionTask(
    documentProvider = JVMDocumentProvider,
    workspaceProvider = JVMWorkspaceProvider(setOf(root)),
    fileSystemProviderSelect = JVMFileSystemProvider.Select,
    encoder = encoder,
)

/**
 * The wiring is the same as in the one-line factory, and only the returned task type differs.
 */
fun PythonAiMultiLineCompletionTask(root: Path, encoder: TextEncoder): PythonAiMultiLineCompletionTask<Path, Path> = PythonAiMultiLineCompletionTask(
    documentProvider = JVMDocumentProvider,
    workspaceProvider = JVMWorkspaceProvider(setOf(root)),
    fileSystemProviderSelect = JVMFileSystemProvider.Select,
    encoder = encoder,
)

// Blocks until the workspace file search provider has been created.
fun legacyPythonImportedModulesAndPackagesStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereTimeout: Duration,
    searchCache: SuspendableCache<ImportedQualifiedName, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
    concurrency: Int = -1,
): LegacyContextCollectionStrategy<Path> = runBlocking {
    // Each call makes a new workspace provider, so separately built strategies share no workspace
    // state even for the same root.
    val workspaceProvider = JVMWorkspaceProvider(setOf(root))
    // The search provider is built from the file system selector and this workspace, which ties
    // searches to root.
    val fileSearchProvider = ScanFileSearchProvider(JVMFileSystemProvider.Select, workspaceProvider)
    // The arguments are positional, so their order must match the callee's parameters. Only
    // searchCache, preScoreLimit and softTimeout come from the caller as given, while concurrency
    // is carried into the configuration.
    legacyPythonImportedModulesAndPackagesStrategy(
        JVMLanguageProvider,
        JVMFileSystemProvider.ReadOnly,
        JVMDocumentProvider,
        workspaceProvider,
        fileSearchProvider,
        PsiPythonImportsProvider(JVMDocumentProvider, JVMLanguageProvider, syntaxNodeProvider),
        searchCache,
        preScoreLimit,
        softTimeout,
        PythonImportedModulesAndPackagesStrategyConfiguration(
            searchEverywhereTimeout = searchEverywhereTimeout,
            concurrency = concurrency,
        ),
    )
}

// Blocks until the workspace file search provider has been created.
fun legacyPythonImportedModulesAndPackagesDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereTimeout: Duration,
    declarationOptions: PythonDeclarationsProvider.DeclarationOptions,
    searchCache: SuspendableCache<ImportedQualifiedName, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> = runBlocking {
    // This again builds its own workspace and search provider, so the two strategies from
    // pythonContextCollectionStrategies each scan on their own and share only the cache.
    val workspaceProvider = JVMWorkspaceProvider(setOf(root))
    val fileSearchProvider = ScanFileSearchProvider(JVMFileSystemProvider.Select, workspaceProvider)
    // Compared with the modules-and-packages call, this adds PsiPythonDeclarationsProvider after
    // the imports provider and puts declarationOptions in the configuration instead of
    // concurrency.
    legacyPythonImportedModulesAndPackagesDeclarationsStrategy(
        JVMLanguageProvider,
        JVMFileSystemProvider.ReadOnly,
        JVMDocumentProvider,
        workspaceProvider,
        fileSearchProvider,
        PsiPythonImportsProvider(JVMDocumentProvider, JVMLanguageProvider, syntaxNodeProvider),
        PsiPythonDeclarationsProvider(JVMDocumentProvider, syntaxNodeProvider),
        searchCache,
        preScoreLimit,
        softTimeout,
        PythonImportedModulesAndPackagesDeclarationsStrategyConfiguration(
            searchEverywhereTimeout = searchEverywhereTimeout,
            declarationOptions = declarationOptions,
        ),
    )
}
