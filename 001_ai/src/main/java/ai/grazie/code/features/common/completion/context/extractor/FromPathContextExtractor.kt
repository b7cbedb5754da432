package ai.grazie.code.features.common.completion.context.extractor

import ai.grazie.DataHolder
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.FileContentKey
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.scorer.MetricKey
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

/** Turns a found file into contexts; [prepare] runs once for the place the contexts are for. */
interface FromPathContextExtractor<Path> {
    /**
     * This does nothing by default, for extractors that need no setup for a given place.
     */
    suspend fun prepare(origin: Path, offset: Int) {}

    suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>)
}

/**
 * The flow is cold, so the file is read again on each collection.
 */
fun <Path> FromPathContextExtractor<Path>.contexts(path: ContextPath<Path>): Flow<CollectedContext<Path>> =
    flow { emitContextsFromPath(path) }

/** The whole text of each file as one context. */
class FullFileExtractor<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
) : FromPathContextExtractor<Path> {
    override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>) {
        // A file whose text cannot be obtained gives no context rather than failing.
        val text = Documents.textByPath(documentProvider, path.path) ?: return
        // The text is kept both as content and under FileContentKey, so scorers that look for the
        // whole file find it here as well.
        emit(CollectedContext(path.path, text, path.origin, contextType).apply { put(FileContentKey, text) })
    }

    companion object {
        val contextType = ContextType("full-file", "File")
    }
}

/** IoU of the best window of a file with the lines of the current file. */
object FixedWindowIOUKey : MetricKey<Double>(naturalOrder())

/** The lines that follow a snippet. */
object SnippetContinuationKey : DataHolder.Key<String>()
