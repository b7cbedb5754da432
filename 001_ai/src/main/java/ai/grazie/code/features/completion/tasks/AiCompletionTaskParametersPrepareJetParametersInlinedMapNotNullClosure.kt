/*
 * Turns a flow of collected context into ContextItem entries and charges each one against a token
 * budget shared through an AtomicReference. For each upstream value it builds a path-and-content
 * pair and passes it to countTokensAndTakeAsIs with the remaining budget. On a non-null result it
 * lowers the budget by the tokens used and emits the item. The budget must hold a non-null Int
 * before collection starts, because every read uses !!.
 */
package ai.grazie.code.features.completion.tasks

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.model.jet.ContextItem
import ai.grazie.model.nlp.encoder.TextEncoder
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AiCompletionTaskParametersPrepareJetParametersInlinedMapNotNullClosure<Path>(
    private val source: Flow<CollectedContext<Path>>,
    private val encoder: TextEncoder,
    private val toRelativeFilePath: suspend (Path) -> String?,
    private val availableTokens: AtomicReference<Int?>
) : Flow<ContextItem> {

    override suspend fun collect(collector: FlowCollector<ContextItem>) {
        return source.collect(object : FlowCollector<CollectedContext<Path>> {
            override suspend fun emit(value: CollectedContext<Path>) {
                // A path that toRelativeFilePath cannot map becomes an empty string, so the list
                // always holds the path at index 0 and the content at index 1.
                val filePathAndContent = listOf(toRelativeFilePath(value.path) ?: "", value.content)
                // Items that no longer fit into the remaining token budget are dropped
                val contextItem = countTokensAndTakeAsIs(
                    encoder,
                    filePathAndContent,
                    availableTokens.get()!!
                )?.let { (usedTokens, texts) ->
                    availableTokens.set(availableTokens.get()!! - usedTokens)
                    val contextFilePath = texts[0]
                    val content = texts[1]
                    // The first field joins origin and the type name with no separator, and the
                    // budget has already dropped, e.g. from 500 to 380 for 120 used tokens.
                    ContextItem(
                        value.origin + value.type.name,
                        contextFilePath,
                        content
                    )
                }
                if (contextItem != null) {
                    collector.emit(contextItem)
                }
            }
        })
    }
}
