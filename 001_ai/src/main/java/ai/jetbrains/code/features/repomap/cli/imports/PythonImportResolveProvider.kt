/*
 * Resolves Python import references to source positions by delegating to one
 * PythonImportsResolver. That resolver works from the file-system, workspace, file-search and
 * language providers with a default configuration. isApplicable admits only paths the language
 * provider reports as Python. resolve forwards the path and reference unchanged and returns the
 * resolver's flow.
 */
package ai.jetbrains.code.features.repomap.cli.imports

import ai.grazie.code.features.python.completion.context.PythonImportsResolver
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.model.WorkspaceProvider
import java.nio.file.Path
import kotlinx.coroutines.flow.Flow

class PythonImportResolveProvider(
  private val fs: FileSystemProvider.ReadOnly<Path>,
  private val fileSearch: FileSearchProvider<Path>,
  private val workspaceProvider: WorkspaceProvider<Path>,
  private val languageProvider: LanguageProvider<Path>,
) : ResolveProvider<Path, ImportedQualifiedName> {
  /**
   * Created once at construction, so every resolve call on this instance reuses the same resolver.
   */
  private val importsResolver: PythonImportsResolver<Path> =
      PythonImportsResolver(
        fs,
        workspaceProvider,
        fileSearch,
        languageProvider,
        configuration = PythonImportsResolver.Configuration(),
      )

  override suspend fun isApplicable(path: Path): Boolean {
    return languageProvider.language(path) == Language.Python
  }

  override suspend fun resolve(
    path: Path,
    reference: ImportedQualifiedName,
  ): Flow<SourcePosition<Path>> {
    return importsResolver.resolve(path, reference)
  }
}
