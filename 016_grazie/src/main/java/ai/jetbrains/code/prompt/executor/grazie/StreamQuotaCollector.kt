package ai.jetbrains.code.prompt.executor.grazie

import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamQuotaMetaData
import kotlinx.coroutines.flow.FlowCollector

// Updates the executor's quota on quota metadata, then forwards the content of every item.
class StreamQuotaCollector<T>(
    private val collector: FlowCollector<String>,
    private val executor: GrazieCodePromptExecutor
) : FlowCollector<LLMStreamData> {
    override suspend fun emit(value: LLMStreamData) {
        (value as? LLMStreamQuotaMetaData)?.let {
            // Quota metadata still falls through to the emit below, so its content reaches the
            // downstream collector too.
            executor.updateQuota(it)
        }
        // Suspends until the downstream collector accepts the item, so upstream items are
        // forwarded one at a time.
        return collector.emit(value.content)
    }
}
