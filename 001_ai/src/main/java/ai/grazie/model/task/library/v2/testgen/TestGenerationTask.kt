package ai.grazie.model.task.library.v2.testgen

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.library.testgen.TestGenerationContextMetadata
import ai.grazie.model.task.library.testgen.TestSuiteMetadata
import ai.grazie.model.task.library.testgen.UserRequestMetadata
import ai.grazie.utils.data.DataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement

/** Generates unit tests for a code element. */
object TestGenerationTask : TaskNameDescriptor {
    /**
     * The call always holds context; previous_test_suite and user_request are there only when
     * given, a null one left out rather than sent as null.
     */
    override val name: TaskName = TaskName("code-generate-tests")

    /** A call with the element's context, and the previous suite and the user's request where there are. */
    fun default(context: TestGenerationContextMetadata, previousTestSuite: TestSuiteMetadata?, userRequest: UserRequestMetadata?): TaskCallData =
        TaskCallData(name, DataHolder(listOfNotNull(
            "context" to Json.encodeToJsonElement(context),
            previousTestSuite?.let { "previous_test_suite" to Json.encodeToJsonElement(it) },
            userRequest?.let { "user_request" to Json.encodeToJsonElement(it) },
        ).toMap<String, JsonElement>()))
}
