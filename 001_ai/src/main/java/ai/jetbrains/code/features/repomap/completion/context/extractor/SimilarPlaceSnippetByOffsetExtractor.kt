/*
 * Cuts a window of whole lines around a stored offset out of a file's text and emits it as one
 * code-snippet context. The document text comes from the provider, and the offset comes from the
 * context path. Nothing is emitted when the text, the offset or a line holding the offset is
 * missing.
 */
package ai.jetbrains.code.features.repomap.completion.context.extractor

import ai.grazie.code.features.common.completion.context.CodeSnippetKey
import ai.grazie.code.features.common.completion.context.CodeSnippetRangeKey
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.FileContentKey
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.lineRanges
import ai.grazie.code.files.model.textByPath
import ai.grazie.text.TextRange
import ai.jetbrains.code.features.repomap.completion.context.path.OffsetKey
import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.max
import kotlin.math.min

class SimilarPlaceSnippetByOffsetExtractor<Path : Any>(
    private val configuration: Configuration,
    private val documentProvider: DocumentProvider<Path, *>
) : FromPathContextExtractor<Path> {

    override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>) {
        val content = documentProvider.textByPath(path.path) ?: return
        val lines = content.lineRanges(true).toList()
        val offset = path[OffsetKey] ?: return
        // The offset may stand at a line's end (a snippet end); if no line holds it, nothing is emitted.
        val currentLine = lines.indexOfFirst { offset in it.start..it.endExclusive }.takeIf { it != -1 } ?: return
        val linesCount = lines.size
        val startLine = max(0, currentLine - configuration.linesBeforeOffset)
        val endLine = min(linesCount, currentLine + configuration.linesAfterOffset)

        // The window is empty when the counts leave no line, for example when linesAfterOffset is
        // 0 or less. In that case no context is emitted.
        if (startLine >= endLine) {
            TextRange(0, 0)
            return
        }

        // The range runs from the first window line's start to the last window line's exclusive
        // end.
        val range = TextRange(lines[startLine].start, lines[endLine - 1].endExclusive)
        val snippetContext = CollectedContext(
            path = path.path,
            content = range.substring(content),
            origin = path.origin,
            type = contextType
        )
        snippetContext.put(FileContentKey, content)
        snippetContext.put(CodeSnippetKey, range.substring(content))
        snippetContext.put(CodeSnippetRangeKey, range)
        emit(snippetContext)
    }

    data class Configuration(
        val linesBeforeOffset: Int = DEFAULT_LINES_BEFORE_OFFSET,
        val linesAfterOffset: Int = DEFAULT_LINES_AFTER_OFFSET
    ) {
        companion object {
            const val DEFAULT_LINES_BEFORE_OFFSET = 8
            const val DEFAULT_LINES_AFTER_OFFSET = 4
        }
    }

    companion object {
        /**
         * Every emitted context is tagged with this type.
         */
        val contextType = ContextType("offset-snippet", "Code Snippet")
    }
}
