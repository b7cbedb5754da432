/*
 * Declares a content search over files of path type TPath, where the query type TArgs selects the
 * variant: plain text, a Regex, a scan function or a token list. Each search returns a flow of
 * ContentMatch values, one file with its ranges each.
 */
package ai.grazie.code.files.model.search.content

import ai.grazie.code.files.model.DocumentProvider.DocumentRange
import ai.grazie.code.files.model.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow

public interface ContentSearchProvider<TPath : Any, TArgs : Any> {
    public suspend fun search(query: TArgs, path: TPath, filter: TraversalFilter<TPath>): Flow<ContentMatch<TPath>>

    public data class ContentMatch<out TPath>(
        val file: TPath,
        val matches: List<DocumentRange>
    )

    public interface Plain<TPath : Any> : ContentSearchProvider<TPath, String>

    public interface Regex<TPath : Any> : ContentSearchProvider<TPath, kotlin.text.Regex>

    /**
     * Here the query is a function run on a document's text that returns that document's match
     * ranges.
     */
    public interface Scan<TPath : Any> : ContentSearchProvider<TPath, suspend (String) -> List<DocumentRange>>

    public interface Tokens<TPath : Any> : ContentSearchProvider<TPath, List<String>>
}
