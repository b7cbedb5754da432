/*
 * Resolves Kotlin import references to source positions by handing each request to one
 * KotlinImportsResolver. That resolver is built from the constructor's language, file-system,
 * text-search, file-search and package providers, its package cache, and a default configuration.
 * isApplicable accepts a path only when the language provider reports Kotlin. resolve does no such
 * check: it forwards the path and imported name unchanged and returns the resolver's flow of
 * positions.
 */
package ai.jetbrains.code.features.repomap.cli.imports

import ai.grazie.code.features.kotlin.completion.context.KotlinImportsResolver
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
import java.nio.file.Path
import kotlinx.coroutines.flow.Flow

class KotlinImportResolveProvider(
  private val languageProvider: LanguageProvider<Path>,
  private val fs: FileSystemProvider.ReadOnly<Path>,
  private val textSearchProviderPlain: TextSearchProvider.Plain<Path>,
  private val textSearchProviderRegex: TextSearchProvider.Regex<Path>,
  private val fileSearch: FileSearchProvider<Path>,
  private val packageProvider: PackageProvider<Path>,
  private val packageCache: SuspendableCache<String, List<Path>>,
) : ResolveProvider<Path, ImportedQualifiedName> {
  /**
   * Built once per provider instance, so every resolve call on this instance goes through the same
   * resolver and the same package cache.
   */
  private val importsResolver: KotlinImportsResolver<Path> =
    KotlinImportsResolver(
      languageProvider,
      fs,
      textSearchProviderPlain,
      textSearchProviderRegex,
      fileSearch,
      packageProvider,
      packageCache,
      KotlinImportsResolver.Configuration(),
    )

  override suspend fun isApplicable(path: Path): Boolean {
    // Any language result other than Kotlin yields false.
    return languageProvider.language(path) == Language.Kotlin
  }

  override suspend fun resolve(
    path: Path,
    reference: ImportedQualifiedName,
  ): Flow<SourcePosition<Path>> {
    return importsResolver.resolve(path, reference)
  }
}
