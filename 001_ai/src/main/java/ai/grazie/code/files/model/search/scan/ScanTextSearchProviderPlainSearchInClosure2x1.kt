/*
 * Reports each literal occurrence of query in one line, including overlapping ones, as a TextMatch
 * carrying the path and line number.
 */
package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.search.TextMatch

internal class ScanTextSearchProviderPlainSearchInClosure2x1<Path>(private val query: String) : Function3<Path, String, Int, Sequence<TextMatch<Path>>> {
    /**
     * For example, query "aa" in line "aaa" matches at starts 0 and 1, with ends 1 and 2.
     */
    override fun invoke(path: Path, line: String, lineNumber: Int): Sequence<TextMatch<Path>> {
        // the end offset of a match is inclusive
        return line.indices.asSequence().filter { line.startsWith(query, it) }
            .map { TextMatch(path, lineNumber, it, it + query.length - 1) }
    }
}
