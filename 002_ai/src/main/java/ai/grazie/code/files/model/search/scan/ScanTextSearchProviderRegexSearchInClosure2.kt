/*
 * Callable object used as a flow builder body: invoking it brings the companion's searchIn
 * extension into scope and runs it on the collector with the provider's file system, filter and
 * pre-filter limit.
 */
package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.search.TextMatch
import kotlinx.coroutines.flow.FlowCollector

// Flow body that emits a match for every regex hit in each scanned line.
internal class ScanTextSearchProviderRegexSearchInClosure2<Path>(
    val path: Path,
    val recursive: Boolean,
    val provider: ScanTextSearchProvider.Regex<Path>,
    val regex: Regex,
) : suspend (FlowCollector<TextMatch<Path>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<TextMatch<Path>>) {
        with(ScanTextSearchProvider) {
            // The match end is match.range.last, an inclusive index, so a one-character hit at
            // column 4 gives start 4 and end 4.
            collector.searchIn(path, recursive, provider.fs, provider.filter, provider.preFilterLimit) { tar, line, lineNo ->
                regex.findAll(line).map { match ->
                    TextMatch(tar, lineNo, match.range.first, match.range.last)
                }
            }
        }
    }
}
