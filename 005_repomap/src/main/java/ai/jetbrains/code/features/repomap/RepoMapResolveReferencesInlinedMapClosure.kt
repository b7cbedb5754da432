/*
 * A cold flow that tags each reference from the source with one fixed file path, in source order.
 */
package ai.jetbrains.code.features.repomap

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RepoMapResolveReferencesInlinedMapClosure<Path, Reference>(private val source: Flow<Reference>, private val file: Path) : Flow<Pair<Path, Reference>> {
    /**
     * Nothing runs until collect is called, and each collection collects the source again.
     */
    override suspend fun collect(collector: FlowCollector<Pair<Path, Reference>>) = source.collect { reference -> collector.emit(file to reference) }
}
