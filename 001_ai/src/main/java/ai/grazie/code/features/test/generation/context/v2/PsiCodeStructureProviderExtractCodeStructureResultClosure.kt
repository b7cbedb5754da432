package ai.grazie.code.features.test.generation.context.v2

import ai.grazie.code.insight.model.CodeBlockTree
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.PackageProvider
import kotlinx.coroutines.flow.toList

/**
 * Builds a [CodeStructure] for a single code block tree, adding the package name and imports of [path].
 */
internal class PsiCodeStructureProviderExtractCodeStructureResultClosure<Path : Any?>(
    private val packageProvider: PackageProvider<Path>?,
    private val path: Path,
    private val importsProvider: ImportsProvider<Path>
) : suspend (CodeBlockTree) -> CodeStructure {
    /**
     * The package name is null when no package provider is given. Imports are collected from the
     * flow into a list on every call, and the result always holds exactly the one given block.
     */
    override suspend fun invoke(codeBlock: CodeBlockTree): CodeStructure = CodeStructure(
        packageProvider?.getPackageName(path),
        importsProvider.collectImports(path).toList(),
        listOf(codeBlock)
    )
}
