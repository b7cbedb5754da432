/*
 * Builds a new serializer for the V2 task data sealed hierarchy on each call. The hierarchy has
 * four subclasses. The file-level suppression gives access to the SealedClassSerializer
 * constructor that takes a class-annotation array, which is not visible outside
 * kotlinx.serialization.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ai.grazie.api.gateway.api.task

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

// Lazily builds the sealed-class serializer for the V2 stream task data hierarchy.
@OptIn(kotlinx.serialization.InternalSerializationApi::class)
internal object TaskAPIStreamV2TaskDataCompanionClosure : () -> KSerializer<Any> {
    /**
     * The unchecked cast drops the TaskData type argument so the result fits the () ->
     * KSerializer<Any> function type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KSerializer<Any> {
        // The two arrays pair by position, so class i is encoded with serializer i, and arrays of
        // unequal length make the constructor throw. The final empty array means no class
        // annotations.
        return SealedClassSerializer(
            "ai.grazie.api.gateway.api.task.TaskAPI.Stream.V2.TaskData",
            TaskAPI.Stream.V2.TaskData::class,
            arrayOf<KClass<out TaskAPI.Stream.V2.TaskData>>(
                TaskAPI.Stream.V2.TaskData.Content::class,
                TaskAPI.Stream.V2.TaskData.ExecutionMetadata::class,
                TaskAPI.Stream.V2.TaskData.FunctionCall::class,
                TaskAPI.Stream.V2.TaskData.QuotaMetadata::class,
            ),
            arrayOf<KSerializer<out TaskAPI.Stream.V2.TaskData>>(
                TaskAPI.Stream.V2.TaskData.Content.serializer(),
                TaskAPI.Stream.V2.TaskData.ExecutionMetadata.serializer(),
                TaskAPI.Stream.V2.TaskData.FunctionCall.serializer(),
                TaskAPI.Stream.V2.TaskData.QuotaMetadata.serializer(),
            ),
            emptyArray(),
        ) as KSerializer<Any>
    }
}
