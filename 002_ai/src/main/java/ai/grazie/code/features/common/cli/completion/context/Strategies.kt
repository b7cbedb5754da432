/*
 * Builds completion context-collection strategies that work on local files through the JVM
 * implementations of the language, file system, workspace, document and editor-activity providers.
 * Each local overload takes plain inputs (languages, an ignore regex, a root path, a mock-data
 * directory) and forwards them, with freshly built providers, to the same-named imported factory.
 * Kotlin resolves each inner call to the imported factory rather than back to the local overload
 * because of its distinct named parameters, such as languageProvider.
 * commonContextCollectionStrategies is the entry point that puts these overloads together into one
 * ordered list.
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
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.model.nlp.encoder.TextEncoder
import java.nio.file.Path
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/**
 * Only queriedLanguages, root and encoder are required; pathsToIgnore, editorActivityMockDataDir
 * and configurations fall back to null or an empty map and are forwarded unchanged to every
 * strategy that accepts them.
 */
fun commonContextCollectionStrategies(
    queriedLanguages: LanguageSet,
    pathsToIgnore: Regex? = null,
    root: Path,
    editorActivityMockDataDir: Path? = null,
    configurations: Map<String, Any> = emptyMap(),
    encoder: TextEncoder,
): List<LegacyContextCollectionStrategy<Path>> {
    // Every strategy below shares the same soft timeout
    val softTimeout = 300.milliseconds
    // The list has seven entries in a fixed order: file, directory, path distance, intersection
    // over union, TF-IDF, recent files and full-line RAG. The literal 20 is the maxIndexSize for
    // TF-IDF and the recentFilesLimit for recent files. The mock-data directory reaches only the
    // two strategies that build an editor-activity provider, and the encoder reaches only the RAG
    // strategy. preScoreLimit is never passed here, so each overload keeps its Int.MAX_VALUE
    // default.
    return listOf(
        legacyFileStrategy(configurations),
        legacyDirectoryStrategy(queriedLanguages, pathsToIgnore, configurations, softTimeout = softTimeout),
        legacyPathDistanceStrategy(queriedLanguages, pathsToIgnore, root, configurations, softTimeout = softTimeout),
        legacyIntersectionOverUnionStrategy(queriedLanguages, pathsToIgnore, root, configurations, softTimeout = softTimeout),
        legacyTFIDFStrategy(20, queriedLanguages, pathsToIgnore, root, configurations, softTimeout = softTimeout),
        legacyRecentFilesSnippetsStrategy(20, queriedLanguages, pathsToIgnore, root, editorActivityMockDataDir, configurations, softTimeout = softTimeout),
        legacyFullLineRagStrategy(queriedLanguages, pathsToIgnore, root, editorActivityMockDataDir, encoder, configurations, softTimeout = softTimeout),
    )
}

/**
 * Unlike the other overloads, this one has no root parameter and builds its JVMWorkspaceProvider
 * from an empty set of roots, with only pathsToIgnore applied. preScoreLimit defaults to
 * Int.MAX_VALUE, so callers that leave it out pass the largest possible Int as the limit.
 */
fun legacyDirectoryStrategy(
    queriedLanguages: LanguageSet,
    pathsToIgnore: Regex?,
    configurations: Map<String, Any> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> = legacyDirectoryStrategy(
    queriedLanguages = queriedLanguages,
    languageProvider = JVMLanguageProvider,
    fileSystemProvider = JVMFileSystemProvider.ReadOnly,
    workspaceProvider = JVMWorkspaceProvider(emptySet(), pathsToIgnore),
    documentProvider = JVMDocumentProvider,
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
    configurations = configurations,
)

/**
 * Builds a workspace provider rooted at the single given root, with pathsToIgnore applied, and
 * uses the ReadOnly variant of JVMFileSystemProvider. The other arguments are passed through by
 * name.
 */
fun legacyPathDistanceStrategy(
    queriedLanguages: LanguageSet,
    pathsToIgnore: Regex?,
    root: Path,
    configurations: Map<String, Any> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> = legacyPathDistanceStrategy(
    queriedLanguages = queriedLanguages,
    languageProvider = JVMLanguageProvider,
    fileSystemProvider = JVMFileSystemProvider.ReadOnly,
    workspaceProvider = JVMWorkspaceProvider(setOf(root), pathsToIgnore),
    documentProvider = JVMDocumentProvider,
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
    configurations = configurations,
)

/**
 * The wiring is the same as for the path-distance overload: one root, the ignore regex,
 * JVMLanguageProvider, the ReadOnly file system provider and JVMDocumentProvider. Only the
 * imported factory differs.
 */
fun legacyIntersectionOverUnionStrategy(
    queriedLanguages: LanguageSet,
    pathsToIgnore: Regex?,
    root: Path,
    configurations: Map<String, Any> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> = legacyIntersectionOverUnionStrategy(
    queriedLanguages = queriedLanguages,
    languageProvider = JVMLanguageProvider,
    fileSystemProvider = JVMFileSystemProvider.ReadOnly,
    workspaceProvider = JVMWorkspaceProvider(setOf(root), pathsToIgnore),
    documentProvider = JVMDocumentProvider,
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
    configurations = configurations,
)

/**
 * maxIndexSize comes first and is forwarded unchanged; commonContextCollectionStrategies passes
 * 20. The provider wiring matches the path-distance overload.
 */
fun legacyTFIDFStrategy(
    maxIndexSize: Int,
    queriedLanguages: LanguageSet,
    pathsToIgnore: Regex?,
    root: Path,
    configurations: Map<String, Any> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> = legacyTFIDFStrategy(
    maxIndexSize = maxIndexSize,
    queriedLanguages = queriedLanguages,
    languageProvider = JVMLanguageProvider,
    fileSystemProvider = JVMFileSystemProvider.ReadOnly,
    workspaceProvider = JVMWorkspaceProvider(setOf(root), pathsToIgnore),
    documentProvider = JVMDocumentProvider,
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
    configurations = configurations,
)

/**
 * Also creates a JVMEditorActivityProvider from editorActivityMockDataDir and passes that
 * directory through even when it is null. recentFilesLimit is forwarded unchanged, for example the
 * 20 set in commonContextCollectionStrategies.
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
): LegacyContextCollectionStrategy<Path> = legacyRecentFilesSnippetsStrategy(
    recentFilesLimit = recentFilesLimit,
    queriedLanguages = queriedLanguages,
    languageProvider = JVMLanguageProvider,
    workspaceProvider = JVMWorkspaceProvider(setOf(root), pathsToIgnore),
    editorActivityProvider = JVMEditorActivityProvider(editorActivityMockDataDir),
    documentProvider = JVMDocumentProvider,
    fileSystemProvider = JVMFileSystemProvider.ReadOnly,
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
    configurations = configurations,
)

/**
 * Combines the single-root workspace wiring with a JVMEditorActivityProvider built from the
 * mock-data directory. It is the only overload that takes and forwards a TextEncoder.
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
): LegacyContextCollectionStrategy<Path> = legacyFullLineRagStrategy(
    queriedLanguages = queriedLanguages,
    languageProvider = JVMLanguageProvider,
    fileSystemProvider = JVMFileSystemProvider.ReadOnly,
    workspaceProvider = JVMWorkspaceProvider(setOf(root), pathsToIgnore),
    editorActivityProvider = JVMEditorActivityProvider(editorActivityMockDataDir),
    documentProvider = JVMDocumentProvider,
    encoder = encoder,
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
    configurations = configurations,
)
