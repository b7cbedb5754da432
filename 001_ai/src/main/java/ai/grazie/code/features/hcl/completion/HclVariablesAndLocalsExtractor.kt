/*
 * Gathers the variable and locals blocks found for one path into at most one collected context.
 * emitContextsFromPath asks the variables provider for a flow of block strings, drains it into a
 * list, and joins the blocks with newlines into a single CollectedContext. The path and origin are
 * copied from the incoming ContextPath. Nothing is emitted when the provider yields no blocks.
 */
package ai.grazie.code.features.hcl.completion

import ai.grazie.code.features.common.completion.context.CodeSnippetKey
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.hcl.completion.providers.HclVariablesProvider
import ai.grazie.code.features.hcl.completion.providers.RegexHclVariablesProvider
import ai.grazie.code.files.model.DocumentProvider

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.toList

/**
 * Collects HCL `variable` and `locals` blocks for the given path and emits them
 * as a single code-snippet context.
 */
public class HclVariablesAndLocalsExtractor<T, D : Any>(
    private val documentProvider: DocumentProvider<T, D>,
    private val variablesProvider: HclVariablesProvider<T> = RegexHclVariablesProvider(documentProvider),
) : FromPathContextExtractor<T> {

    public companion object {
        /**
         * Held in the companion, so every extractor instance stamps the same type on the contexts
         * it emits.
         */
        public val contextType: ContextType = ContextType("hcl-variables-and-locals", "VariablesAndLocals")
    }

    override suspend fun FlowCollector<CollectedContext<T>>.emitContextsFromPath(path: ContextPath<T>) {
        // The provider is queried with the raw path, and its whole flow is collected before
        // anything is emitted downstream.
        val result = variablesProvider.collectVariableAndLocalsBlocks(path.path).toCollectedContext(path)
        if (result != null) emit(result)
    }

    /**
     * For example, blocks "variable a {}" and "locals {}" give content "variable a {}\nlocals {}",
     * and an empty list makes takeIf return null. The same joined text is also stored under
     * CodeSnippetKey.
     */
    private suspend fun Flow<String>.toCollectedContext(
        path: ContextPath<T>,
    ): CollectedContext<T>? = toList().takeIf { it.isNotEmpty() }?.let { blocks ->
        CollectedContext(
            path = path.path,
            content = blocks.joinToString("\n"),
            origin = path.origin,
            type = contextType,
        ).apply { put(CodeSnippetKey, content) }
    }
}
