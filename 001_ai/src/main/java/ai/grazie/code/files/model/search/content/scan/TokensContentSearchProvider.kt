package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.files.model.search.content.ContentSearchProvider
import ai.grazie.code.files.model.toPosition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Each query token is matched as a plain substring, not on word boundaries, and the result for a
 * file is its single shortest range containing all tokens.
 */
public class TokensContentSearchProvider<Path : Any>(
    public val scan: ContentSearchProvider.Scan<Path>,
    private val ignoreCase: Boolean = true
) : ContentSearchProvider.Tokens<Path> {

    override suspend fun search(
        query: List<String>,
        path: Path,
        filter: TraversalFilter<Path>
    ) : Flow<ContentSearchProvider.ContentMatch<Path>> {
        // An empty query, or one holding only blank tokens, matches nothing rather than
        // everything.
        if (query.isEmpty()) return emptyFlow()

        // Blank tokens are dropped and case is folded before deduplication, so "Foo" and "foo"
        // count as one required token when ignoreCase is true.
        val distinctQueryTokens = query
            .filter { it.isNotBlank() }
            .map { if (ignoreCase) it.lowercase() else it }
            .toSet()

        if (distinctQueryTokens.isEmpty()) return emptyFlow()

        return scan.search(
            matchingRanges@{ content ->
                val allOccurrences = mutableListOf<TokenOccurrence>()

                // Offsets found in the lowercased text are mapped back through the original
                // content, which assumes lowercase() keeps every character at the same index.
                val contentForSearch = if (ignoreCase) content.lowercase() else content
                for (token in distinctQueryTokens) { // Iterate over query tokens
                    var startIndex = 0
                    while (startIndex < contentForSearch.length) {
                        val index = contentForSearch.indexOf(token, startIndex)
                        if (index == -1) break // No more occurrences of this token
                        allOccurrences.add(TokenOccurrence(token, index, index + token.length))
                        // Advancing by one instead of by the token length finds overlaps: "aa" in
                        // "aaa" is recorded at 0 and 1.
                        startIndex = index + 1 /* Move start index past the previous one to find overlapping occurrences too */
                    }
                }

                // Pre-check: if not all query tokens were found at all, this file cannot form a solution.
                // This check is actually implicitly handled if allOccurrences doesn't have all tokens,
                // as findMinimalSpans will correctly find no solution.
                // A quick explicit pre-check can be a minor optimization:
                val foundTokens = allOccurrences.map { it.token }.toSet()
                // Every distinct token must occur at least once in the content, otherwise the file
                // yields no ranges.
                if (foundTokens != distinctQueryTokens) {
                    return@matchingRanges emptyList()
                }

                findMinimalSpans(allOccurrences, distinctQueryTokens)
                    .map { (startOffset, endOffset) ->
                        DocumentProvider.DocumentRange(
                            start = startOffset.toPosition(content),
                            end = endOffset.toPosition(content)
                        )
                    }
            },
            path,
            filter
        )
    }

    /**
     * Given a list of token occurrences and a set of required tokens,
     * finds the single smallest span (earliest tie-break) that includes all required tokens.
     */
    private fun findMinimalSpans(
        occurrences: List<TokenOccurrence>,
        requiredTokens: Set<String>
    ): List<Pair<Int, Int>> {
        if (occurrences.isEmpty() || requiredTokens.isEmpty()) return emptyList()

        // Sort occurrences by their start offset to process them linearly.
        val sortedOccurrences = occurrences.sortedBy { it.start }

        // To find the shortest window. Stores pair of (startOffset, endOffset)
        var shortestSpan: Pair<Int, Int>? = null
        // Starts at Int.MAX_VALUE so the first complete window always replaces it.
        var minLength = Int.MAX_VALUE

        var left = 0 // Left pointer for the window
        // This map will store the count of each required token currently *inside* the sliding window.
        val tokensInWindow = mutableMapOf<String, Int>()

        // Iterate with the right pointer of the sliding window
        for (right in sortedOccurrences.indices) {
            val rightOccurrence = sortedOccurrences[right]

            // Add the token from the right occurrence to our current map
            tokensInWindow[rightOccurrence.token] = tokensInWindow.getOrDefault(rightOccurrence.token, 0) + 1

            // Once our window (from left to right) contains all required tokens, try to shrink it from the left
            while (tokensInWindow.keys.containsAll(requiredTokens)) {
                val leftOccurrence = sortedOccurrences[left]
                // Length is measured from the left occurrence's start to the right occurrence's
                // end, so a window of "ab" at 0 and "cd" at 5 spans 0 to 7, length 7.
                val currentLength = rightOccurrence.end - leftOccurrence.start

                // If we found a smaller window, update shortestSpan
                // If currentLength is equal to minLength, the earliest one found first
                // is kept, fulfilling the tie-break rule.
                if (currentLength < minLength) {
                    minLength = currentLength
                    shortestSpan = leftOccurrence.start to rightOccurrence.end
                }

                // Shrink the window from the left: remove the left occurrence's token from the map
                tokensInWindow[leftOccurrence.token] = tokensInWindow.getOrDefault(leftOccurrence.token, 0) - 1
                // If the token count becomes 0, remove it from the map to correctly check `containsAll`
                if (tokensInWindow[leftOccurrence.token] == 0) {
                    tokensInWindow.remove(leftOccurrence.token)
                }
                left++ // Move left pointer to the right
            }
            // Current window (left to right) no longer contains all required tokens.
            // Continue with the outer loop, expanding the window by moving right pointer.
        }

        // At most one span is returned per content, the shortest one covering every required
        // token.
        return if (shortestSpan == null) emptyList() else listOf(shortestSpan)
    }

    private data class TokenOccurrence(val token: String, val start: Int, val end: Int)
}
