/*
 * Turns a completion request at a path and offset into a single text result by running a gateway
 * task. The task object decides which languages apply and builds the call parameters from the
 * position and the context that contextFn supplies. Those parameters go through the client's
 * streaming task API, and the streamed chunks are joined into one string.
 */
package ai.grazie.code.features.completion.tasks

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.features.common.completion.AiRawCompletionFeature
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.MPPLogger

import kotlin.collections.joinToString
import kotlin.time.TimeSource

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList

open class TaskAiRawCompletionFeatureBase<Path>(
    protected val client: SuspendableAPIGatewayClient,
    protected val completionTask: AiCompletionTask<Path>,
    protected val languageProvider: LanguageProvider<Path>,
    protected val contextFn: suspend (Path, Int) -> Flow<CollectedContext<Path>> = { _, _ -> emptyFlow() },
) : AiRawCompletionFeature<Path> {
    override suspend fun isApplicable(path: Path, offset: Int): Boolean {
        // with(completionTask) puts supportedLanguages in scope from the task, so support is
        // decided by the task and not by this class.
        return with(completionTask) { languageProvider.language(path) in supportedLanguages }
    }

    override suspend fun execute(path: Path, offset: Int): String? {
        logger.debug { "Start Prepare Params" }
        val timeSourcePrepareParams = TimeSource.Monotonic.markNow()
        val parameters = completionTask
            .prepareParams(path, offset, contextFn(path, offset)) ?: return null
        val timeMeasurePrepareParams = timeSourcePrepareParams.elapsedNow()
        logger.debug { "Finish Prepare Params; Total time ${timeMeasurePrepareParams.inWholeMilliseconds}ms." }

        logger.debug { "TaskID: ${completionTask.taskID}" }
        logger.debug { "Parameters: ${parameters.attributes}" }

        logger.debug { "Start Task Call" }
        val timeSourceTaskCall = TimeSource.Monotonic.markNow()
        // Waits for the whole stream and joins every chunk's content in arrival order, so an empty
        // stream gives "" and not null.
        val callResult = client.tasksWithStreamData().execute(TaskCall(completionTask.taskID, parameters))
            .map { chunk -> chunk.content }
            .toList()
            .joinToString("")
        val timeMeasureTaskCall = timeSourceTaskCall.elapsedNow()
        logger.debug { "Finish Task Call; Total time ${timeMeasureTaskCall.inWholeMilliseconds}ms." }

        return callResult
    }

    companion object {
        /**
         * The companion logger is shared by subclasses, so their messages appear under this base
         * class's name.
         */
        private val logger: MPPLogger = LoggerFactory.create(
            "ai.grazie.code.features.completion.tasks.${TaskAiRawCompletionFeatureBase::class.simpleName!!}"
        )
    }
}
