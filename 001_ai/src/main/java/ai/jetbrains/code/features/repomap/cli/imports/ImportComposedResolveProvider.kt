/*
 * Assembles one resolver that turns an imported qualified name into source positions by composing
 * Java, Kotlin and Python resolvers over the injected file system, search, language and workspace
 * services. The Java and Kotlin entries each get their own regex package reader over the same
 * document provider, and both receive the same jvmPackageCache instance. isApplicable and resolve
 * simply forward to the ComposedResolveProvider.
 */
package ai.jetbrains.code.features.repomap.cli.imports

import ai.grazie.code.features.java.completion.context.providers.RegexJavaPackageProvider
import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinPackageProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.ComposedResolveProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.utils.cache.SuspendableCache
import kotlinx.coroutines.flow.Flow
import java.nio.file.Path

/**
 * documentProvider is used only to build the two package readers. workspaceProvider reaches only
 * the Python resolver, which gets neither text search provider.
 */
internal class ImportComposedResolveProvider(
    private val languageProvider: LanguageProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    private val textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    private val fileSearch: FileSearchProvider<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val documentProvider: DocumentProvider<Path, Path>,
    private val jvmPackageCache: SuspendableCache<String, List<Path>>
) : ResolveProvider<Path, ImportedQualifiedName> {
    /**
     * The list is built once, in Java, Kotlin, Python order. packageProvider and packageCache are
     * passed by name and exist only on the JVM entries.
     */
    private val delegate = ComposedResolveProvider<Path, ImportedQualifiedName>(
        listOf(
            JavaImportResolveProvider(
                languageProvider,
                fs,
                textSearchProviderPlain,
                textSearchProviderRegex,
                fileSearch,
                packageProvider = RegexJavaPackageProvider(documentProvider),
                packageCache = jvmPackageCache,
            ),
            KotlinImportResolveProvider(
                languageProvider,
                fs,
                textSearchProviderPlain,
                textSearchProviderRegex,
                fileSearch,
                packageProvider = RegexKotlinPackageProvider(documentProvider),
                packageCache = jvmPackageCache,
            ),
            PythonImportResolveProvider(
                fs,
                fileSearch,
                workspaceProvider,
                languageProvider,
            )
        )
    )

    /**
     * No filtering or caching is added here; applicability and the way results combine are both up
     * to the delegate.
     */
    override suspend fun isApplicable(path: Path): Boolean = delegate.isApplicable(path)
    override suspend fun resolve(
        path: Path,
        reference: ImportedQualifiedName
    ): Flow<SourcePosition<Path>> = delegate.resolve(path, reference)
}
