/*
 * Predicate that ignores the item and is true only while the shared token budget is above zero; a
 * null budget throws.
 */
package ai.grazie.code.features.completion.tasks

import ai.grazie.model.jet.ContextItem
import java.util.concurrent.atomic.AtomicReference

internal class AiCompletionTaskParametersPrepareJetParametersItemsClosure2(
    private val availableTokens: AtomicReference<Int?>
) : suspend (ContextItem) -> Boolean {

    override suspend fun invoke(item: ContextItem) = availableTokens.get()!! > 0
}
