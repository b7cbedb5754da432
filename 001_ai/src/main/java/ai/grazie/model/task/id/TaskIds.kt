package ai.grazie.model.task.id

import ai.grazie.utils.attributes.AttributeDescriptor
import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

/** The name of a task of the gateway's task library, such as "text-translate". */
@Serializable
@JvmInline
value class TaskName(val name: String) {
    /** The task [tag] of this task. */
    infix fun tag(tag: TaskTag): TaskID = TaskID(this, tag)

    /**
     * Prints as the bare name, which TaskID's text form relies on.
     */
    override fun toString(): String = name
}

/** Picks one implementation (model, prompt) of a task. */
@Serializable
@JvmInline
value class TaskTag(val tag: String) {
    override fun toString(): String = tag
}

/** A task with, where it matters, one of its tags; written as `name:tag`. */
@Serializable
data class TaskID(val name: TaskName, val tag: TaskTag? = null) {
    /**
     * Example: name text-translate with tag default prints as text-translate:default; with no tag,
     * just text-translate.
     */
    override fun toString(): String = tag?.let { "$name:$it" } ?: name.toString()
}

/** Describes a task by its name. */
interface TaskNameDescriptor {
    val name: TaskName
}

/** Describes one tag of a task. */
interface TaskTagDescriptor {
    val tag: TaskTag

    /** A tag callers may rely on. */
    interface Stable : TaskTagDescriptor
}

/** A tag not shown in task lists. */
interface Hidden : TaskTagDescriptor

/** The parameters a task takes. */
interface TaskSchemaDescriptor {
    /**
     * Every parameter the task takes.
     */
    val all: List<AttributeDescriptor<*, *, *>>
}
