/*
 * Describes the gateway's task endpoints. Stream.V4 is built per task name and posts to a path
 * ending in that name, and its sealed TaskData hierarchy decodes the stream's frames by their type
 * tag; V2 and V3 keep earlier frame shapes but have no path of their own. The toTaskStreamData
 * extension turns each V4 frame into the task-stream model: text, function call, quota and finish
 * frames keep their fields, while execution metadata and unknown frames both become
 * TaskStreamUnknownData, which drops the execution attributes. Roster lists the task ids.
 */
package ai.grazie.api.gateway.api.task

import ai.grazie.model.cloud.API
import ai.grazie.model.cloud.sse.continuous.Data
import ai.grazie.model.llm.data.stream.LLMStreamFinishReason
import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.data.v3.TaskStreamFinishMetaData
import ai.grazie.model.task.data.v3.TaskStreamFunctionCall
import ai.grazie.model.task.data.v3.TaskStreamQuotaMetaData
import ai.grazie.model.task.data.v3.TaskStreamText
import ai.grazie.model.task.data.v3.TaskStreamUnknownData
import ai.grazie.quota.Quota
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.data.DataHolder
import ai.grazie.utils.mpp.money.Credit
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The task endpoints of the gateway: run a task of the task library as a stream, and list the
 * tasks. A stream answers `data:` lines, each one [Stream.V4.TaskData] object (its kind in the
 * `type` field) or an exception event (its kind in `event_type`).
 */
object TaskAPI {
    /** The header that carries the chosen task tag. */
    const val TASK_TAG_HEADER = "Grazie-Task-Tag"

    /**
     * Each version object holds one sealed TaskData hierarchy. The tags are the same across
     * versions, so a frame's tag alone does not tell which version sent it.
     */
    object Stream {
        /** The stream of the first versions, whose data had no finish frames. */
        object V2 {
            @Serializable
            sealed class TaskData : Data {
                @Serializable @SerialName("Content")
                data class Content(val content: String) : TaskData()

                @Serializable @SerialName("ExecutionMetadata")
                data class ExecutionMetadata(val attributes: Attributes) : TaskData()

                @Serializable @SerialName("FunctionCall")
                data class FunctionCall(val name: String? = null, val content: String) : TaskData()

                @Serializable @SerialName("QuotaMetadata")
                data class QuotaMetadata(val updated: Quota, val spent: Credit) : TaskData()
            }
        }

        /**
         * V3 adds FinishMetadata and UnknownMetadata to the V2 kinds; it is still only a data
         * shape, not an API with a path.
         */
        object V3 {
            @Serializable
            sealed class TaskData : Data {
                @Serializable @SerialName("Content")
                data class Content(val content: String) : TaskData()

                @Serializable @SerialName("ExecutionMetadata")
                data class ExecutionMetadata(val attributes: Attributes) : TaskData()

                @Serializable @SerialName("FunctionCall")
                data class FunctionCall(val name: String? = null, val content: String) : TaskData()

                @Serializable @SerialName("QuotaMetadata")
                data class QuotaMetadata(val updated: Quota, val spent: Credit) : TaskData()

                @Serializable @SerialName("FinishMetadata")
                data class FinishMetadata(val reason: LLMStreamFinishReason) : TaskData()

                @Serializable @SerialName("UnknownMetadata")
                data object UnknownMetadata : TaskData()
            }
        }

        /** Runs the task [taskName]. */
        class V4(taskName: String) : API {
            /**
             * Built from the companion's PATH and the task name as given, so V4("summarize").path
             * is "/user/v5/task/stream/v4/summarize"; the name is inserted without encoding.
             */
            override val path = "$PATH/$taskName"

            /** The task's parameters as named JSON values. */
            @Serializable
            data class Request(val parameters: DataHolder)

            /**
             * Same kinds and tags as V3. toTaskStreamData must cover every subclass, so a new kind
             * here needs a branch there or that when stops compiling.
             */
            @Serializable
            sealed class TaskData : Data {
                @Serializable @SerialName("Content")
                data class Content(val content: String) : TaskData()

                @Serializable @SerialName("ExecutionMetadata")
                data class ExecutionMetadata(val attributes: Attributes) : TaskData()

                @Serializable @SerialName("FunctionCall")
                data class FunctionCall(val name: String? = null, val content: String) : TaskData()

                @Serializable @SerialName("QuotaMetadata")
                data class QuotaMetadata(val updated: Quota, val spent: Credit) : TaskData()

                @Serializable @SerialName("FinishMetadata")
                data class FinishMetadata(val reason: LLMStreamFinishReason) : TaskData()

                @Serializable @SerialName("UnknownMetadata")
                data object UnknownMetadata : TaskData()
            }

            /**
             * A named serializer object that forwards every call to TaskData's generated
             * serializer, for places that need a KSerializer instance.
             */
            object TaskDataSerializer : KSerializer<TaskData> by TaskData.serializer()

            /**
             * PATH lives in the companion so the path property can use it while each instance is
             * built, and callers can read it without a task name.
             */
            companion object {
                const val PATH = "/user/v5/task/stream/v4"
            }
        }
    }

    /** Lists the tasks the gateway offers, each id written as `name:tag`. */
    object Roster : API {
        override val path = "/user/v5/task/roster"

        /**
         * The ids come back as plain strings, and nothing here splits a name from its tag.
         */
        @Serializable
        data class Response(val ids: List<String>)
    }
}

/** The task stream item this frame stands for. */
fun TaskAPI.Stream.V4.TaskData.toTaskStreamData(): TaskStreamData = when (this) {
    is TaskAPI.Stream.V4.TaskData.Content -> TaskStreamText(content)
    is TaskAPI.Stream.V4.TaskData.FunctionCall -> TaskStreamFunctionCall(name, content)
    is TaskAPI.Stream.V4.TaskData.QuotaMetadata -> TaskStreamQuotaMetaData(updated, spent)
    is TaskAPI.Stream.V4.TaskData.FinishMetadata -> TaskStreamFinishMetaData(reason)
    is TaskAPI.Stream.V4.TaskData.ExecutionMetadata, TaskAPI.Stream.V4.TaskData.UnknownMetadata -> TaskStreamUnknownData()
}
