/*
 * Wraps each context collection strategy as a LegacyContextCollectionStrategy by handing
 * LegacyContextCollectionStrategyDelegate a name, a description, a lambda that builds the
 * strategy, a pre-score limit and a soft timeout. Each factory looks up its strategy's
 * configuration in a shared map, keyed by the same string it passes as the delegate name, and
 * falls back to a default configuration when the entry is missing or has the wrong type. The
 * lookup sits inside the lambda, so it, and any warning it prints, happens each time the delegate
 * invokes the lambda, not when the factory is called. `contexts` turns a built legacy strategy
 * into a Flow of collected contexts.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.activity.model.EditorActivityProvider
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.model.DeclarationByIdentifierOffsetProvider
import ai.grazie.code.insight.model.ReferenceByRequestProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.model.nlp.encoder.TextEncoder

import kotlin.time.Duration

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Run the requested strategy and collect contexts during its execution.
 *
 * @param path The path for which the strategy is run.
 * @param offset The offset for which the strategy is run.
 *
 * @return the flow of contexts collected during the strategy execution.
 */
internal fun <Path> LegacyContextCollectionStrategy<Path>.contexts(path: Path, offset: Int): Flow<CollectedContext<Path>> {
    // The flow is cold, so nothing runs when `contexts` is called. `emitContexts` runs once for
    // each collection of the returned flow, and collecting twice runs the strategy twice for the
    // same path and offset.
    return flow { emitContexts(path, offset) }
}

/**
 * The type parameter is reified so that the `!is Configuration` branch can check the stored
 * value's class at run time. Without that check, a wrongly typed entry would have to be cast
 * unchecked. For example, a map holding a String under "TFIDF" falls through to the second branch
 * and returns TFIDFStrategyConfiguration().
 */
private inline fun <reified Configuration : Any> Map<String, Any>.effectiveConfiguration(name: String, default: Configuration): Configuration =
    when (val it = this[name]) {
        // Reached when the key is absent, which includes every call made with the default
        // `emptyMap()`. In that case a warning goes to standard output each time the lambda runs.
        null -> {
            println("WARNING: No configuration for $name, using default")
            default
        }
        // An entry of another configuration type is also rejected here, for example a
        // DirectoryStrategyConfiguration stored under "File". The caller then gets the default
        // instead of a cast failure.
        !is Configuration -> {
            // `simpleName` is null for anonymous classes, in which case the message prints "null".
            println("WARNING: Configuration for $name is not a ${Configuration::class.simpleName}, using default")
            default
        }
        else -> it
    }

/**
 * Unlike every other factory here, this one takes no providers and no caller limits. It always
 * passes 0 as the pre-score limit and Duration.ZERO as the soft timeout.
 */
fun <Path> legacyFileStrategy(configurations: Map<String, Any> = emptyMap()): LegacyContextCollectionStrategy<Path> =
    LegacyContextCollectionStrategyDelegate(
        "File",
        "Current file",
        { fileStrategy(configurations.effectiveConfiguration("File", FileStrategyConfiguration())) },
        0,
        Duration.ZERO,
    )

/**
 * Collects files in the same directory.
 */
fun <Path, Document> legacyDirectoryStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    fileSystemProviderRead: FileSystemProvider.Read<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configurations: Map<String, Any> = emptyMap()
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    "Directory",
    "$queriedLanguages files from the current directory",
    {
        // This strategy receives separate Select and Read file system providers instead of one
        // ReadOnly provider. Its configuration key "Directory" must match the map key exactly,
        // because map lookup is case-sensitive.
        directoryStrategy(
            queriedLanguages = queriedLanguages,
            languageProvider = languageProvider,
            fileSystemProviderSelect = fileSystemProviderSelect,
            fileSystemProviderRead = fileSystemProviderRead,
            workspaceProvider = workspaceProvider,
            documentProvider = documentProvider,
            configuration = configurations.effectiveConfiguration("Directory", DirectoryStrategyConfiguration())
        )
    },
    preScoreLimit,
    softTimeout,
)

/**
 * Collects Full Line RAG contexts.
 *
 * It uses [fullLineRagStrategy] under the hood.
 */
fun <Path, Document> legacyFullLineRagStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    editorActivityProvider: EditorActivityProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textEncoder: TextEncoder,
    preScoreLimit: Int,
    softTimeout: Duration,
    configurations: Map<String, Any> = emptyMap()
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    "FullLineRag",
    "Best chunks from recent and nearby files by fixed window IoU metric",
    {
        // Besides the file providers, this strategy also receives the editor activity provider and
        // the text encoder. Its configuration is read under the key "FullLineRag".
        fullLineRagStrategy(
            queriedLanguages = queriedLanguages,
            languageProvider = languageProvider,
            fs = fs,
            workspaceProvider = workspaceProvider,
            editorActivityProvider = editorActivityProvider,
            documentProvider = documentProvider,
            textEncoder = textEncoder,
            configuration = configurations.effectiveConfiguration(
                "FullLineRag",
                FullLineRagStrategyConfiguration()
            )
        )
    },
    preScoreLimit,
    softTimeout,
)

/**
 * Collects `IoU`-ranked files.
 *
 * It uses [intersectionOverUnionStrategy] under the hood.
 */
fun <Path, Document> legacyIntersectionOverUnionStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configurations: Map<String, Any> = emptyMap()
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    "IntersectionOverUnion",
    "top $queriedLanguages files by IoU metric `len(file_lines & other_file_lines) / len(file_lines | other_file_lines)`",
    {
        // The description string only quotes the IoU formula as text; the scoring itself is done
        // by `intersectionOverUnionStrategy`. Its configuration is read under
        // "IntersectionOverUnion".
        intersectionOverUnionStrategy(
            queriedLanguages = queriedLanguages,
            languageProvider = languageProvider,
            fs = fs,
            workspaceProvider = workspaceProvider,
            documentProvider = documentProvider,
            configuration = configurations.effectiveConfiguration(
                "IntersectionOverUnion",
                IntersectionOverUnionStrategyConfiguration()
            )
        )
    },
    preScoreLimit,
    softTimeout,
)

/**
 * Collects files sorted by their distance from the current one in the project file tree.
 *
 * It uses [pathDistanceStrategy] under the hood.
 */
fun <Path, Document> legacyPathDistanceStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configurations: Map<String, Any> = emptyMap()
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    "PathDistance",
    "$queriedLanguages files sorted by the distance in a project file tree",
    {
        // The configuration is read under the key "PathDistance", falling back to
        // PathDistanceStrategyConfiguration() when that entry is missing or has the wrong type.
        pathDistanceStrategy(
            queriedLanguages = queriedLanguages,
            languageProvider = languageProvider,
            fs = fs,
            workspaceProvider = workspaceProvider,
            documentProvider = documentProvider,
            configuration = configurations.effectiveConfiguration("PathDistance", PathDistanceStrategyConfiguration())
        )
    },
    preScoreLimit,
    softTimeout,
)

/**
 * Collects the top-K chunks by `IoU` in the recently used files.
 *
 * It uses [recentFilesSnippetsStrategy] under the hood.
 */
fun <Path, Document> legacyRecentFilesSnippetsStrategy(
    recentFilesLimit: Int,
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    editorActivityProvider: EditorActivityProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    fs: FileSystemProvider.ReadOnly<Path>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configurations: Map<String, Any> = emptyMap()
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    "RecentFilesSnippets",
    "Best $queriedLanguages snippets from recent files by fixed window IoU metric",
    {
        // The trailing `copy` replaces `recentFilesLimit` with the factory argument after the
        // lookup. A limit set in the map's configuration is therefore always overridden, whether
        // the map entry or the default was used.
        recentFilesSnippetsStrategy(
            queriedLanguages = queriedLanguages,
            languageProvider = languageProvider,
            workspaceProvider = workspaceProvider,
            editorActivityProvider = editorActivityProvider,
            documentProvider = documentProvider,
            fs = fs,
            configuration = configurations.effectiveConfiguration(
                "RecentFilesSnippets",
                RecentFilesSnippetsStrategyConfiguration()
            ).copy(recentFilesLimit = recentFilesLimit)
        )
    },
    preScoreLimit,
    softTimeout,
)

/**
 * Collects contexts from files by the `TF-IDF` scores.
 *
 * It uses [tfidfStrategy] under the hood.
 */
fun <Path, Document> legacyTFIDFStrategy(
    maxIndexSize: Int,
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configurations: Map<String, Any> = emptyMap()
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    "TFIDF",
    "top files by TF-IDF metric among $maxIndexSize nearest files",
    {
        // As with the recent-files factory, `copy` makes the `maxIndexSize` argument win over the
        // configured value. This keeps the number quoted in the description equal to the one the
        // strategy uses.
        tfidfStrategy(
            queriedLanguages = queriedLanguages,
            languageProvider = languageProvider,
            fs = fs,
            workspaceProvider = workspaceProvider,
            documentProvider = documentProvider,
            configuration = configurations.effectiveConfiguration("TFIDF", TFIDFStrategyConfiguration())
                .copy(maxIndexSize = maxIndexSize),
        )
    },
    preScoreLimit,
    softTimeout,
)

/**
 * Collects external declarations (in other files) resolved by the references from the current file.
 *
 * It uses [resolvedExternalDeclarationsStrategy] under the hood.
 */
fun <Path, Document, Reference> legacyResolvedExternalDeclarationsStrategy(
    fileSystemProviderRead: FileSystemProvider.Read<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    referenceProvider: ReferenceByRequestProvider<Path, Int, Reference>,
    resolveProvider: ResolveProvider<Path, Reference>,
    declarationByOffsetProvider: DeclarationByIdentifierOffsetProvider<Path>,
    preScoreLimit: Int,
    softTimeout: Duration,
    descriptionSuffix: String,
    configurations: Map<String, Any> = emptyMap()
): LegacyContextCollectionStrategy<Path> {
    // A blank suffix becomes null and is dropped by `listOfNotNull`; otherwise `joinToString` adds
    // it after ", ". For example, the suffix "Kotlin" gives "External declarations, Kotlin", while
    // "  " gives just "External declarations".
    val description = listOfNotNull("External declarations", descriptionSuffix.takeIf { it.isNotBlank() }).joinToString()

    // Unlike the other factories, this one takes no queried languages or language provider. It
    // works through reference, resolve and declaration providers instead.
    return LegacyContextCollectionStrategyDelegate(
        "ExternalDeclarations",
        description,
        {
            // The configuration is read under "ExternalDeclarations", the same string used as the
            // delegate name above.
            resolvedExternalDeclarationsStrategy(
                fileSystemProviderRead = fileSystemProviderRead,
                workspaceProvider = workspaceProvider,
                documentProvider = documentProvider,
                referenceProvider = referenceProvider,
                resolveProvider = resolveProvider,
                declarationByOffsetProvider = declarationByOffsetProvider,
                configuration = configurations.effectiveConfiguration(
                    "ExternalDeclarations",
                    ResolvedExternalDeclarationsStrategyConfiguration()
                )
            )
        },
        preScoreLimit,
        softTimeout,
    )
}
