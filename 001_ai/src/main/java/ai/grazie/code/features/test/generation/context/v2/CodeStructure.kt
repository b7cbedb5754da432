/*
 * Bundles an optional package string, imported qualified names and code block trees into one
 * value.
 */
package ai.grazie.code.features.test.generation.context.v2

import ai.grazie.code.insight.model.CodeBlockTree
import ai.grazie.code.insight.model.ImportedQualifiedName

/**
 * Equality compares all three fields, and the two lists element by element in order.
 */
data class CodeStructure(
    val packageString: String?,
    val imports: List<ImportedQualifiedName>,
    val codeBlockTrees: List<CodeBlockTree>,
)
