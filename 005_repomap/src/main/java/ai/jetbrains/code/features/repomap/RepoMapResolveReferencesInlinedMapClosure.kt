package ai.jetbrains.code.features.repomap

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold flow: each collection re-collects the source and tags every reference with the same file;
 * nothing is buffered or deduplicated.
 */
internal class RepoMapResolveReferencesInlinedMapClosure<Path>(private val source: Flow<SourcePosition>, private val file: Path) : Flow<Pair<Path, SourcePosition>> {
    override suspend fun collect(collector: FlowCollector<Pair<Path, SourcePosition>>) = source.collect { reference -> collector.emit(file to reference) }
}
