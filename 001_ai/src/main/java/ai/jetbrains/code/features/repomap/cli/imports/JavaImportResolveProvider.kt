/*
 * Resolves imports in Java files to source positions by handing them to a JavaImportsResolver
 * built once from the injected language, file system, search, package and cache services.
 * isApplicable limits use to paths the language provider reports as Java, and resolve passes each
 * path and reference straight through and returns the resolver's flow.
 */
package ai.jetbrains.code.features.repomap.cli.imports

import ai.grazie.code.features.java.completion.context.JavaImportsResolver
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.utils.cache.SuspendableCache
import kotlinx.coroutines.flow.Flow
import java.nio.file.Path

internal class JavaImportResolveProvider(
    private val languageProvider: LanguageProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    private val textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    private val fileSearch: FileSearchProvider<Path>,
    private val packageProvider: PackageProvider<Path>,
    private val packageCache: SuspendableCache<String, List<Path>>
) : ResolveProvider<Path, ImportedQualifiedName> {
    /**
     * The resolver is created once per instance with default Configuration settings, so every
     * resolve call reuses it along with the shared packageCache.
     */
    private val importsResolver = JavaImportsResolver(
        languageProvider,
        fs,
        textSearchProviderPlain,
        textSearchProviderRegex,
        fileSearch,
        packageProvider,
        packageCache,
        JavaImportsResolver.Configuration(),
    )

    /**
     * Any path whose language is not Java, including Kotlin, is rejected here.
     */
    override suspend fun isApplicable(path: Path): Boolean {
        return languageProvider.language(path) == Language.Java
    }
    override suspend fun resolve(
        path: Path,
        reference: ImportedQualifiedName
    ): Flow<SourcePosition<Path>> {
        return importsResolver.resolve(path, reference)
    }
}
