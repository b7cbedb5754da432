/*
 * Builds a new serializer for the V4 task data sealed hierarchy on each call. It covers the same
 * six subclass names as V3, including an UnknownMetadata singleton that is handled by an inline
 * ObjectSerializer. The suppression lets the file call the library constructors that are not
 * visible outside kotlinx.serialization.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ai.grazie.api.gateway.api.task

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.internal.ObjectSerializer

// Lazily builds the sealed-class serializer for the V4 stream task data hierarchy.
@OptIn(kotlinx.serialization.InternalSerializationApi::class)
internal object TaskAPIStreamV4TaskDataCompanionClosure : () -> KSerializer<Any> {
    /**
     * The unchecked cast erases the V4 TaskData type so the value fits () -> KSerializer<Any>.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KSerializer<Any> {
        // The order of the two arrays must stay aligned, because SealedClassSerializer maps each
        // class to the serializer at the same index. Adding a subclass means adding it to both
        // arrays at the same position. The constructor also rejects arrays of mismatched size.
        return SealedClassSerializer(
            "ai.grazie.api.gateway.api.task.TaskAPI.Stream.V4.TaskData",
            TaskAPI.Stream.V4.TaskData::class,
            arrayOf<KClass<out TaskAPI.Stream.V4.TaskData>>(
                TaskAPI.Stream.V4.TaskData.Content::class,
                TaskAPI.Stream.V4.TaskData.ExecutionMetadata::class,
                TaskAPI.Stream.V4.TaskData.FinishMetadata::class,
                TaskAPI.Stream.V4.TaskData.FunctionCall::class,
                TaskAPI.Stream.V4.TaskData.QuotaMetadata::class,
                TaskAPI.Stream.V4.TaskData.UnknownMetadata::class,
            ),
            arrayOf<KSerializer<out TaskAPI.Stream.V4.TaskData>>(
                TaskAPI.Stream.V4.TaskData.Content.serializer(),
                TaskAPI.Stream.V4.TaskData.ExecutionMetadata.serializer(),
                TaskAPI.Stream.V4.TaskData.FinishMetadata.serializer(),
                TaskAPI.Stream.V4.TaskData.FunctionCall.serializer(),
                TaskAPI.Stream.V4.TaskData.QuotaMetadata.serializer(),
                ObjectSerializer("UnknownMetadata", TaskAPI.Stream.V4.TaskData.UnknownMetadata, emptyArray()),
            ),
            emptyArray(),
        ) as KSerializer<Any>
    }
}
