/*
 * Handles an agent run error by logging an Error finish event, closing the logger and then
 * cancelling the shared scope. Unlike the other handlers it waits for this work, but only for up
 * to FusConstants.TIMEOUT_FOR_FUS_COMPLETION. The scope is cancelled either way, which stops a job
 * still running after the timeout.
 */
package ai.jetbrains.code.agents.fus.report.feature

import ai.jetbrains.code.agents.fus.report.events.agent.AgentFinishStatus
import ai.jetbrains.code.agents.fus.report.internals.FusConstants
import ai.jetbrains.code.agents.fus.report.internals.FusLogger
import ai.koog.agents.core.feature.handler.AgentRunErrorContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.time.withTimeoutOrNull

internal class FusFeatureInstallClosure5(
    private val supervisorCoroutineScope: CoroutineScope,
    private val fusLogger: FusLogger,
) : suspend (FusFeature, AgentRunErrorContext) -> Unit {
    override suspend fun invoke(feature: FusFeature, context: AgentRunErrorContext) {
        // suspend until logging completes or the timeout elapses
        withTimeoutOrNull(FusConstants.TIMEOUT_FOR_FUS_COMPLETION) {
            // launch the logging in the supervisor scope
            val job = supervisorCoroutineScope.launch {
                // finishTime is in whole seconds: integer division truncates, so 5_999 ms becomes
                // 5.
                fusLogger.logAgentFinishedEvent(
                    agentSessionId = context.runId,
                    agentName = context.agentId,
                    finishTime = System.currentTimeMillis() / 1000,
                    status = AgentFinishStatus.Error,
                )
                // The close runs only after the event call returns, so the event is logged before
                // the logger shuts.
                fusLogger.close()
            }
            // wait for job to finish
            job.join()
        }
        // and cancel scope
        supervisorCoroutineScope.cancel()
    }
}
