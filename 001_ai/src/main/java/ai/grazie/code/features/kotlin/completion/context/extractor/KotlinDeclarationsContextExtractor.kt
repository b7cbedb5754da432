/*
 * For each context path, it asks the provider for that file's declarations and emits them, joined
 * with newlines, as a single context tagged with the path's origin and the extractor's type. A
 * file with no declarations emits nothing.
 */
package ai.grazie.code.features.kotlin.completion.context.extractor

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.kotlin.completion.context.providers.KotlinDeclarationsProvider
import kotlinx.coroutines.flow.FlowCollector

/** The public declarations of each file (signatures without bodies) as one context of [type]. */
class KotlinDeclarationsContextExtractor<Path>(
    private val declarationsProvider: KotlinDeclarationsProvider<Path>,
    private val type: ContextType = contextType,
) : FromPathContextExtractor<Path> {
    override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>) {
        val declarations = declarationsProvider.getDeclarations(path.path)
        // Skipping an empty list avoids emitting a context with empty text.
        if (declarations.isNotEmpty()) emit(CollectedContext(path.path, declarations.joinToString("\n"), path.origin, type))
    }

    companion object {
        /**
         * The default type, with id "kotlin-declarations" and label "Declarations", used unless
         * the constructor is given another.
         */
        val contextType = ContextType("kotlin-declarations", "Declarations")
    }
}
