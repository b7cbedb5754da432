/*
 * Reads a document's text through the document provider, finds the line holding the offset stored
 * in the context path, and emits one collected context with a block of surrounding lines. The
 * configuration sets how many lines to take before and after that line. Nothing is emitted if the
 * text, the offset or a matching line is missing.
 */
package ai.jetbrains.code.features.repomap.completion.context.extractor

import ai.grazie.code.features.common.completion.context.CodeSnippetKey
import ai.grazie.code.features.common.completion.context.CodeSnippetRangeKey
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.FileContentKey
import ai.grazie.code.features.common.completion.context.OffsetKey
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.TextRange
import ai.koog.rag.base.files.DocumentProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.max
import kotlin.math.min

/**
 * Emits the lines around the offset stored in the context path as a code snippet.
 */
class SimilarPlaceSnippetByOffsetExtractor<Path>(
    private val configuration: Configuration,
    private val documentProvider: DocumentProvider<Path, *>
) : FromPathContextExtractor<Path> {
    companion object {
        /**
         * Every context this extractor emits is tagged with this type.
         */
        val contextType: ContextType = ContextType("offset-snippet", "Code Snippet")
    }

    data class Configuration(
        val linesBeforeOffset: Int = DEFAULT_LINES_BEFORE_OFFSET,
        val linesAfterOffset: Int = DEFAULT_LINES_AFTER_OFFSET
    ) {
        companion object {
            const val DEFAULT_LINES_BEFORE_OFFSET: Int = 8
            const val DEFAULT_LINES_AFTER_OFFSET: Int = 4
        }
    }

    /**
     * Emits at most one context per path and returns silently on each missing input.
     */
    override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>) {
        val content = Documents.textByPath(documentProvider, path.path) ?: return
        val lineRanges = Documents.lineRanges(content, true).toList()
        val offset = path[OffsetKey] ?: return
        // A negative result means no line range contains the offset.
        val offsetLine = lineRanges.indexOfFirst { offset in it }
        if (offsetLine == -1) return

        val startLine = max(0, offsetLine - configuration.linesBeforeOffset)
        val endLine = min(lineRanges.size, offsetLine + configuration.linesAfterOffset)
        // Both settings at zero make the end equal the start, so no snippet is emitted.
        if (startLine >= endLine) return

        // The range runs from the start of the first chosen line to the end of the last.
        val snippetRange = TextRange(lineRanges[startLine].start, lineRanges[endLine - 1].endExclusive)
        val snippet = snippetRange.substring(content)
        val context = CollectedContext(
            path = path.path,
            element = snippet,
            origin = path.origin,
            contextType = contextType
        )
        // The full text, the snippet and its range are attached so consumers need not recompute
        // them.
        context.put(FileContentKey, content)
        context.put(CodeSnippetKey, snippet)
        context.put(CodeSnippetRangeKey, snippetRange)
        emit(context)
    }
}
