/*
 * Narrows a provider's extracted code structure to the block trees whose block identifier text
 * equals the given string; package and imports stay unchanged.
 */
package ai.grazie.code.features.test.generation.context.v2

import ai.grazie.code.features.test.generation.provider.v2.CodeStructureProvider

suspend fun <Path : Any?> CodeStructureProvider<Path>.extract(
    path: Path,
    codeBlockIdentifier: String
): CodeStructure {
    val context = this.extract(path)

    val desiredCodeBlockTrees = context.codeBlockTrees.filter {
        it.block.identifier?.text == codeBlockIdentifier
    }

    return context.copy(codeBlockTrees = desiredCodeBlockTrees)
}
