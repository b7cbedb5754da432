/*
 * Runs a regex text search as a suspend block that emits into a flow collector, handing the walk
 * from path to ScanTextSearchProvider.searchIn with the receiver's file system, filter and
 * preFilterLimit.
 */
package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.search.TextMatch

import kotlin.text.Regex

import kotlinx.coroutines.flow.FlowCollector

internal class ScanTextSearchProviderRegexSearchInClosure2<Path>(
    private val path: Path,
    private val recursive: Boolean,
    private val receiver: ScanTextSearchProvider.Regex<Path>,
    private val regex: Regex,
) : suspend (FlowCollector<TextMatch<Path>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<TextMatch<Path>>) {
        with(ScanTextSearchProvider) {
            // Each regex hit in a line becomes a TextMatch, and IntRange.last is inclusive, so a
            // hit over columns 2..4 keeps end 4.
            collector.searchIn(
                path,
                recursive,
                receiver.fs,
                receiver.filter,
                receiver.preFilterLimit,
            ) { path, line, lineNumber ->
                regex.findAll(line).map { TextMatch(path, lineNumber, it.range.first, it.range.last) }
            }
        }
    }
}
