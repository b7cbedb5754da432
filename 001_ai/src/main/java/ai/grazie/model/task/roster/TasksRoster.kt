package ai.grazie.model.task.roster

import ai.grazie.model.task.id.TaskID

/** The tasks a gateway offers. */
data class TasksRoster(val ids: Set<TaskID>) {
    companion object {
        /** A roster of ids written as `name` or `name:tag`. */
        fun of(ids: Set<String>): TasksRoster = TasksRoster(ids.mapTo(LinkedHashSet()) { id ->
            val name = ai.grazie.model.task.id.TaskName(id.substringBefore(':'))
            // Splits at the first colon: a:b:c is name a with tag b:c, and a has no tag.
            if (':' in id) name.tag(ai.grazie.model.task.id.TaskTag(id.substringAfter(':'))) else ai.grazie.model.task.id.TaskID(name)
        })
    }
}
