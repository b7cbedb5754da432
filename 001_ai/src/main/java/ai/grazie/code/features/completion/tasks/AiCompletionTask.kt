package ai.grazie.code.features.completion.tasks

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.model.jet.Context
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskID
import kotlinx.coroutines.flow.Flow

/** A gateway task that completes code: the task to call and how its parameters are made for a place in a file. */
interface AiCompletionTask<Path> {
    /**
     * The languages whose files this task is offered for.
     */
    val supportedLanguages: LanguageSet
    /**
     * Identifies the gateway task the prepared parameters are sent to.
     */
    val taskID: TaskID

    /** The task's parameters for completing [path] at [offset] with [context]; null where none can be made. */
    suspend fun prepareParams(path: Path, offset: Int, context: Flow<CollectedContext<Path>>): TaskParameters?
}

/** The parts of a completion request that fit the token budget. */
data class JetTaskParameters(
    val completingPrefixPart: String,
    val completingSuffixPart: String,
    val completingFilePath: String?,
    val context: Context,
)
