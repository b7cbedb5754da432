/*
 * Returns a new serializer for the V4 UnknownMetadata object on each call. Decoding gives back
 * that singleton instance.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ai.grazie.api.gateway.api.task

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer

// Lazily builds the object serializer for the V4 UnknownMetadata singleton.
@OptIn(kotlinx.serialization.InternalSerializationApi::class)
internal object TaskAPIStreamV4TaskDataUnknownMetadataClosure : () -> KSerializer<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KSerializer<Any> {
        // The name "UnknownMetadata" matches the one used inline in the V4 companion closure.
        return ObjectSerializer(
            "UnknownMetadata",
            TaskAPI.Stream.V4.TaskData.UnknownMetadata,
            emptyArray(),
        ) as KSerializer<Any>
    }
}
