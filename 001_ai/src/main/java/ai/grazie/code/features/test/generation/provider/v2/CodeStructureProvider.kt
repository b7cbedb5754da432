/*
 * Defines how code at a path is read into a sequence of CodeBlock values or a whole CodeStructure.
 * Both calls suspend, and both use default BlockTypeOptions when none are given.
 */
package ai.grazie.code.features.test.generation.provider.v2

import ai.grazie.code.features.test.generation.context.v2.CodeStructure
import ai.grazie.code.insight.model.BlockTypeOptions
import ai.grazie.code.insight.model.CodeBlock

public interface CodeStructureProvider<Path> {
    public suspend fun extractCodeBlocks(
        path: Path,
        typeOptions: BlockTypeOptions = BlockTypeOptions(),
    ): Sequence<CodeBlock>
    public suspend fun extract(path: Path, typeOptions: BlockTypeOptions = BlockTypeOptions()): CodeStructure
}
