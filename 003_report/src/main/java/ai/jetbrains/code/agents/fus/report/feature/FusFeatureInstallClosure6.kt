/*
 * Logs token usage for each completed LLM call from the metadata of the last response. The logging
 * runs in a job launched on the shared scope, so the call path does not wait for it.
 */
package ai.jetbrains.code.agents.fus.report.feature

import ai.jetbrains.code.agents.fus.report.internals.FusLogger
import ai.koog.agents.core.feature.handler.AfterLLMCallContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FusFeatureInstallClosure6(
    private val supervisorCoroutineScope: CoroutineScope,
    private val fusLogger: FusLogger,
) : suspend (FusFeature, AfterLLMCallContext) -> Unit {
    override suspend fun invoke(feature: FusFeature, context: AfterLLMCallContext) {
        supervisorCoroutineScope.launch {
            // This is null when there are no responses or the last one has no metadata, and each
            // field below then falls back to 0, timestamp included.
            val responseMetaInfo = context.responses.lastOrNull()?.metaInfo
            fusLogger.logLLMEvent(
                agentSessionId = context.runId,
                llModel = context.model,
                inputTokensSent = responseMetaInfo?.inputTokensCount ?: 0,
                outputTokensSent = responseMetaInfo?.outputTokensCount ?: 0,
                totalTokensSent = responseMetaInfo?.totalTokensCount ?: 0,
                timestamp = responseMetaInfo?.timestamp?.epochSeconds ?: 0,
            )
        }
    }
}
