/*
 * Builds a legacy context-collection strategy over the Kotlin and Java sources of one root
 * directory. A single syntax node provider, given Kotlin and Java parser factories, is shared by
 * the reference, symbol-collecting, local-resolve and declaration-lookup providers. The workspace
 * provider is shared too, by the symbol index and by the returned strategy. Resolution goes
 * through an adapter that builds the symbol index lazily, on the first resolve call, and blocks
 * the calling coroutine's thread while doing so. Everything is then passed to the library's
 * legacyResolvedExternalDeclarationsStrategy together with the caller's limits.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyResolvedExternalDeclarationsStrategy
import ai.grazie.code.features.java.JavaPsiParser
import ai.grazie.code.features.java.JavaReferenceByOffsetProvider
import ai.grazie.code.features.java.completion.context.providers.PsiJavaDeclarationByIdentifierOffsetProvider
import ai.grazie.code.features.java.resolve.JavaLocalResolveProvider
import ai.grazie.code.features.java.resolve.JavaSymbolCollector
import ai.grazie.code.features.kotlin.KotlinReferenceByOffsetProvider
import ai.grazie.code.features.kotlin.completion.context.providers.PsiKotlinDeclarationByIdentifierOffsetProvider
import ai.grazie.code.features.kotlin.resolve.KotlinLocalResolveProvider
import ai.grazie.code.features.kotlin.resolve.KotlinSymbolCollector
import ai.grazie.code.features.resolve.DummyResolveProvider
import ai.grazie.code.features.resolve.SymbolIndex
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.code.insight.model.ComposedDeclarationByIdentifierOffsetProvider
import ai.grazie.code.insight.model.ComposedReferenceByRequestProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.KotlinPsiParser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking
import java.nio.file.Path
import kotlin.time.Duration

/**
 * configurations, preScoreLimit and softTimeout are not read here and are forwarded unchanged.
 * With the default preScoreLimit of Int.MAX_VALUE, this function sets no pre-score cap of its own.
 */
@Suppress("DuplicatedCode")
fun legacyResolvedExternalDeclarationsStrategy(
    root: Path,
    pathsToIgnore: Regex?,
    configurations: Map<String, Any> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration
): LegacyContextCollectionStrategy<Path> {
    // Every collector and provider below gets this same instance, and it knows parsers only for
    // Kotlin and Java. Each map value is a lambda that creates a fresh parser when it is called.
    val syntaxNodeProvider = CachedSyntaxNodeProvider(JVMLanguageProvider, JVMDocumentProvider, mapOf(
        Language.Kotlin to { KotlinPsiParser() },
        Language.Java to { JavaPsiParser() },
    ))

    // The workspace is limited to the single root, with pathsToIgnore passed straight through. The
    // same instance is given to the symbol index and to the strategy, so both see the same set of
    // files.
    val workspaceProvider = JVMWorkspaceProvider(setOf(root), pathsToIgnore)

    // Builds the index from the Kotlin and Java symbol collectors and runs a blocking step on it
    // with root before the resolver is returned. The result combines the index with the
    // per-language local resolvers. The lazy property below calls this at most once.
    val resolveProviderFactory = {
        val symbolIndex = SymbolIndex(
            listOf(
                KotlinSymbolCollector(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider),
                JavaSymbolCollector(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider),
            ),
            JVMFileSystemProvider.Select,
            JVMFileSystemProvider.Read,
            JVMLanguageProvider,
            workspaceProvider,
        )
        runBlocking(block = LegacyResolvedExternalDeclarationsStrategyLegacyResolvedExternalDeclarationsStrategyResolveProviderFactoryClosure1x1(symbolIndex, root))
        DummyResolveProvider(
            symbolIndex,
            listOf(
                KotlinLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider),
                JavaLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider),
            ),
            JVMLanguageProvider,
            JVMDocumentProvider,
        )
    }

    // Adapts the offset-based resolver to the ResolveProvider<Path, SyntaxNode> interface the
    // strategy expects. Kotlin's default lazy is synchronized, so concurrent first calls still
    // build the index only once.
    val resolveProvider = object : ResolveProvider<Path, SyntaxNode> {
        // The index is built only when resolution is first needed
        private val resolveProvider by lazy { resolveProviderFactory() }

        // Even this check forces the index to be built, blocking included, on first use.
        override suspend fun isApplicable(path: Path): Boolean = resolveProvider.isApplicable(path)

        // The inner resolver takes an offset, so the node is reduced to its startOffset. A node
        // starting at offset 120 is resolved as position 120 in path.
        override suspend fun resolve(path: Path, reference: SyntaxNode): Flow<SourcePosition<Path>> =
            resolveProvider.resolve(path, reference.startOffset)
    }

    // The composed providers are listed with Kotlin before Java, and descriptionSuffix is a fixed
    // label for this strategy variant.
    return legacyResolvedExternalDeclarationsStrategy(
        fileSystemProviderRead = JVMFileSystemProvider.Read,
        workspaceProvider = workspaceProvider,
        documentProvider = JVMDocumentProvider,
        referenceProvider = ComposedReferenceByRequestProvider(listOf(
            KotlinReferenceByOffsetProvider(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider),
            JavaReferenceByOffsetProvider(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider),
        )),
        resolveProvider = resolveProvider,
        declarationByOffsetProvider = ComposedDeclarationByIdentifierOffsetProvider(listOf(
            PsiKotlinDeclarationByIdentifierOffsetProvider(JVMLanguageProvider, JVMDocumentProvider),
            PsiJavaDeclarationByIdentifierOffsetProvider(JVMLanguageProvider, JVMDocumentProvider),
        )),
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        descriptionSuffix = "references provided by crawling a file up",
        configurations = configurations,
    )
}
