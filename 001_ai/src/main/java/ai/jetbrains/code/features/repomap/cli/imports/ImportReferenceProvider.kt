/*
 * Adapts an imports provider into a reference provider over file paths: applicability checks and
 * reference collection pass straight through to it, and each import's text is its name.
 */
package ai.jetbrains.code.features.repomap.cli.imports

import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.ReferenceProvider
import java.nio.file.Path
import kotlinx.coroutines.flow.Flow

class ImportReferenceProvider(
    private val importsProvider: ImportsProvider<Path>
) : ReferenceProvider<Path, ImportedQualifiedName> {
    override suspend fun isApplicable(resource: Path): Boolean  = importsProvider.isApplicable(resource)

    override suspend fun collectReferences(resource: Path): Flow<ImportedQualifiedName> =
        importsProvider.collectImports(resource)

    /**
     * Returns the imported name itself, so the resource path is not read here.
     */
    override suspend fun text(resource: Path, ref: ImportedQualifiedName): String = ref.name
}
