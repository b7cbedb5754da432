/*
 * Serializable subclass of TaskStreamMetaData that declares no fields of its own.
 */
package ai.grazie.model.task.data.v3

import kotlinx.serialization.Serializable

@Serializable
class TaskStreamUnknownData : TaskStreamMetaData()
