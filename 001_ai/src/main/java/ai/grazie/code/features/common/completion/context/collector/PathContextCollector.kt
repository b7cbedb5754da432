/*
 * Prepares the extractor for an origin and offset, then turns each collected path into contexts
 * and emits them, in path order, into the receiving flow collector.
 */
package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.extractor.contexts
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.path.paths

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flatMapConcat

/**
 * Path is a type parameter here, not java.nio.file.Path.
 */
class PathContextCollector<Path>(
    private val pathCollector: PathCollector<Path>,
    internal val contextExtractor: FromPathContextExtractor<Path>,
) : ContextCollector<Path> {

    override suspend fun FlowCollector<CollectedContext<Path>>.emitContexts(origin: Path, offset: Int) {
        contextExtractor.prepare(origin, offset)
        return pathCollector
            .paths(origin, offset)
            .flatMapConcat { path -> contextExtractor.contexts(path) }
            .collect(this@emitContexts)
    }
}
