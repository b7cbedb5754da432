/*
 * Connects the shared legacy context collection strategies to JVM providers for languages,
 * documents, the file system, the workspace and editor activity. commonContextCollectionStrategies
 * does the costly setup once: it loads a StarCoder text encoder and warms up the parsers. It then
 * calls one wrapper per strategy, passing the same languages, ignore pattern, configuration map
 * and soft timeout to each. Each wrapper builds its own workspace provider, plus an editor
 * activity provider where the strategy needs one. It then forwards everything to the same-named
 * overload from the strategy package, which takes the providers explicitly.
 */
package ai.grazie.code.features.common.cli.completion.context

import ai.grazie.code.activity.jvm.JVMEditorActivityProvider
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyDirectoryStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyFileStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyFullLineRagStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyIntersectionOverUnionStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyPathDistanceStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyRecentFilesSnippetsStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyTFIDFStrategy
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.StarCoderLoader
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.model.nlp.encoder.TextEncoder
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import fleet.com.jetbrains.lang.parsing.builder.warmUpParsers
import java.nio.file.Path
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.runBlocking

/**
 * Returns seven strategies in a fixed order: file, directory, path distance, intersection over
 * union, TF-IDF, recent file snippets and full-line RAG. Any caller that picks strategies by
 * position depends on this order. The root goes to every strategy except file and directory. The
 * editor activity directory goes only to the last two strategies, and the encoder goes only to the
 * last one.
 */
fun commonContextCollectionStrategies(
    queriedLanguages: LanguageSet,
    pathsToIgnore: Regex? = null,
    root: Path,
    editorActivityMockDataDir: Path? = null,
    configurations: Map<String, Any> = emptyMap()
): List<LegacyContextCollectionStrategy<Path>> {
    // runBlocking holds the calling thread until the encoder is loaded, so building the list is a
    // blocking call. The single encoder instance is shared by reference with the full-line RAG
    // strategy.
    val encoder = runBlocking { StarCoderTextEncoder.load(StarCoderLoader) }
    // The parsers' one-time start is paid here as well, so it does not eat the first request's soft timeout.
    warmUpParsers()
    // Six of the seven strategies get this same 300 ms budget; the file strategy is built from the
    // configuration map alone. Changing it here changes every strategy's limit at once.
    val softTimeout = 300.milliseconds

    // The TF-IDF index size of 20 and the recent file limit of 20 are set only here. No call in
    // this list overrides preScoreLimit, so every strategy keeps the wrapper default of
    // Int.MAX_VALUE.
    return listOf(
        legacyFileStrategy(configurations),
        legacyDirectoryStrategy(
            queriedLanguages = queriedLanguages, pathsToIgnore = pathsToIgnore, configurations = configurations, softTimeout = softTimeout
        ),
        legacyPathDistanceStrategy(
            queriedLanguages = queriedLanguages, pathsToIgnore = pathsToIgnore, root = root, configurations = configurations, softTimeout = softTimeout
        ),
        legacyIntersectionOverUnionStrategy(
            queriedLanguages = queriedLanguages, pathsToIgnore = pathsToIgnore, root = root, configurations = configurations, softTimeout = softTimeout
        ),
        legacyTFIDFStrategy(
            maxIndexSize = 20, queriedLanguages = queriedLanguages, pathsToIgnore = pathsToIgnore, root = root, configurations = configurations, softTimeout = softTimeout
        ),
        legacyRecentFilesSnippetsStrategy(
            recentFilesLimit = 20,
            queriedLanguages = queriedLanguages,
            pathsToIgnore = pathsToIgnore,
            root = root,
            configurations = configurations,
            editorActivityMockDataDir = editorActivityMockDataDir,
            softTimeout = softTimeout,
        ),
        legacyFullLineRagStrategy(
            queriedLanguages = queriedLanguages,
            pathsToIgnore = pathsToIgnore,
            root = root,
            editorActivityMockDataDir = editorActivityMockDataDir,
            encoder = encoder,
            configurations = configurations,
            softTimeout = softTimeout,
        ),
    )
}

/**
 * Unlike the other wrappers, this one takes no root. It uses one provider to select files and
 * another to read them, instead of a single read-only file system.
 */
fun legacyDirectoryStrategy(
    queriedLanguages: LanguageSet,
    pathsToIgnore: Regex?,
    configurations: Map<String, Any> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration
): LegacyContextCollectionStrategy<Path> {
    // The workspace gets an empty root set, so only pathsToIgnore shapes it.
    val workspaceProvider = JVMWorkspaceProvider(emptySet(), pathsToIgnore)

    // Kotlin resolves this call to the imported overload rather than to this function, because
    // names such as languageProvider exist only on that overload.
    return legacyDirectoryStrategy(
        queriedLanguages = queriedLanguages,
        languageProvider = JVMLanguageProvider,
        fileSystemProviderSelect = JVMFileSystemProvider.Select,
        fileSystemProviderRead = JVMFileSystemProvider.Read,
        workspaceProvider = workspaceProvider,
        documentProvider = JVMDocumentProvider,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configurations = configurations,
    )
}

/**
 * Builds the path distance strategy over a workspace rooted at the given root, with read-only file
 * access.
 */
fun legacyPathDistanceStrategy(
    queriedLanguages: LanguageSet,
    pathsToIgnore: Regex?,
    root: Path,
    configurations: Map<String, Any> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    // Each wrapper call creates a new workspace provider, so no two strategies share one.
    val workspaceProvider = JVMWorkspaceProvider(setOf(root), pathsToIgnore)

    return legacyPathDistanceStrategy(
        queriedLanguages = queriedLanguages,
        languageProvider = JVMLanguageProvider,
        fs = JVMFileSystemProvider.ReadOnly,
        workspaceProvider = workspaceProvider,
        documentProvider = JVMDocumentProvider,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configurations = configurations,
    )
}

/**
 * Has the same wiring as the path distance wrapper and differs only in the strategy it forwards
 * to.
 */
fun legacyIntersectionOverUnionStrategy(
    queriedLanguages: LanguageSet,
    pathsToIgnore: Regex?,
    root: Path,
    configurations: Map<String, Any> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    val workspaceProvider = JVMWorkspaceProvider(setOf(root), pathsToIgnore)

    return legacyIntersectionOverUnionStrategy(
        queriedLanguages = queriedLanguages,
        languageProvider = JVMLanguageProvider,
        fs = JVMFileSystemProvider.ReadOnly,
        workspaceProvider = workspaceProvider,
        documentProvider = JVMDocumentProvider,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configurations = configurations,
    )
}

/**
 * maxIndexSize is passed through unchanged; commonContextCollectionStrategies sets it to 20.
 */
fun legacyTFIDFStrategy(
    maxIndexSize: Int,
    queriedLanguages: LanguageSet,
    pathsToIgnore: Regex?,
    root: Path,
    configurations: Map<String, Any> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    val workspaceProvider = JVMWorkspaceProvider(setOf(root), pathsToIgnore)

    return legacyTFIDFStrategy(
        maxIndexSize = maxIndexSize,
        queriedLanguages = queriedLanguages,
        languageProvider = JVMLanguageProvider,
        fs = JVMFileSystemProvider.ReadOnly,
        workspaceProvider = workspaceProvider,
        documentProvider = JVMDocumentProvider,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configurations = configurations,
    )
}

/**
 * Adds an editor activity source to the usual wiring, and passes recentFilesLimit through as
 * given.
 */
fun legacyRecentFilesSnippetsStrategy(
    recentFilesLimit: Int,
    queriedLanguages: LanguageSet,
    pathsToIgnore: Regex?,
    root: Path,
    editorActivityMockDataDir: Path? = null,
    configurations: Map<String, Any> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    val workspaceProvider = JVMWorkspaceProvider(setOf(root), pathsToIgnore)
    // The mock data directory is handed over as is, and is null unless the caller provides one.
    val editorActivityProvider = JVMEditorActivityProvider(editorActivityMockDataDir)
    return legacyRecentFilesSnippetsStrategy(
        recentFilesLimit = recentFilesLimit,
        queriedLanguages = queriedLanguages,
        languageProvider = JVMLanguageProvider,
        workspaceProvider = workspaceProvider,
        editorActivityProvider = editorActivityProvider,
        documentProvider = JVMDocumentProvider,
        fs = JVMFileSystemProvider.ReadOnly,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configurations = configurations,
    )
}

/**
 * The only wrapper that takes a text encoder; it passes the encoder on as textEncoder, along with
 * an editor activity source.
 */
fun legacyFullLineRagStrategy(
    queriedLanguages: LanguageSet,
    pathsToIgnore: Regex?,
    root: Path,
    editorActivityMockDataDir: Path? = null,
    encoder: TextEncoder,
    configurations: Map<String, Any> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    val workspaceProvider = JVMWorkspaceProvider(setOf(root), pathsToIgnore)
    // This provider is built independently of the one in the recent files wrapper, even when both
    // receive the same directory.
    val editorActivityProvider = JVMEditorActivityProvider(editorActivityMockDataDir)
    return legacyFullLineRagStrategy(
        queriedLanguages = queriedLanguages,
        languageProvider = JVMLanguageProvider,
        fs = JVMFileSystemProvider.ReadOnly,
        workspaceProvider = workspaceProvider,
        editorActivityProvider = editorActivityProvider,
        documentProvider = JVMDocumentProvider,
        textEncoder = encoder,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configurations = configurations,
    )
}
