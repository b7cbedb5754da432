/*
 * Turns a stream of LLM data into a stream of strings by wrapping each downstream collector in a
 * StreamQuotaCollector, so every collection also feeds the executor's quota.
 */
package ai.jetbrains.code.prompt.executor.grazie

import ai.grazie.model.llm.data.stream.LLMStreamData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GrazieCodePromptExecutorExecuteStreamingInlinedMapClosure(
    private val flow: Flow<LLMStreamData>,
    private val executor: GrazieCodePromptExecutor
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(StreamQuotaCollector<String>(collector, executor));
    }
}
