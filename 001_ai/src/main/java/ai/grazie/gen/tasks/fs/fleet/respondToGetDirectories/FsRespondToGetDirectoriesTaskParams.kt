package ai.grazie.gen.tasks.fs.fleet.respondToGetDirectories

import kotlinx.serialization.Serializable

/** Task parameters: the request and the directories of the project to choose from. */
@Serializable
data class FsRespondToGetDirectoriesTaskParams(
    val request: String,
    val directories: List<String>,
)
