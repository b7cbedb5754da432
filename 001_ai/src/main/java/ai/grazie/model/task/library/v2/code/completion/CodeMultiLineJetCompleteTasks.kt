/*
 * Names two multi-line completion tasks, one for any language and one for Python, each nesting a
 * Schema that takes the standard completion parameters unchanged.
 */
package ai.grazie.model.task.library.v2.code.completion

import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor

/** Multi-line completion for any language. */
object CodeMultiLineJetAllCompleteTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-multi-line-jet-all-complete")

    /**
     * A separate object per task; its descriptors still equal the other task's, since descriptors
     * compare by class, name and optionality.
     */
    object Schema : StandardJetTaskSchema()
}

/** Multi-line completion for Python. */
object CodeMultiLineJetPythonCompleteTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-multi-line-jet-python-complete")

    object Schema : StandardJetTaskSchema()
}
