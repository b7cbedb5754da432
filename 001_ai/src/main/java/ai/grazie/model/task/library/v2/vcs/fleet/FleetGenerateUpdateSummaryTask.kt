/*
 * Builds calls for the named task over a list of commits. default() puts the commits under the
 * Schema.commits attribute and tags the task name with the Default tag. Schema exposes that one
 * attribute through all.
 */
package ai.grazie.model.task.library.v2.vcs.fleet

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.model.task.library.vcs.VcsCommit
import ai.grazie.model.task.library.vcs.attributes.VcsCommitListAttr

object FleetGenerateUpdateSummaryTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("vcs-generate-update-summary-fleet")

    fun default(commits: List<VcsCommit>): TaskCall = TaskCall(name.tag(Default.tag), TaskParameters.build {
        add(Schema.commits, commits)
    })

    object Schema : TaskSchemaDescriptor {
        val commits = VcsCommitListAttr("commits")

        // Lists the single attribute that default() fills in.
        override val all: List<VcsCommitListAttr> = listOf(commits)
    }
}
