/*
 * Serializable task parameters holding full paths of the project root and source file.
 */
package ai.grazie.gen.tasks.fs.fleet.detectTestSaveDir

import kotlinx.serialization.Serializable

@Serializable
data class FsDetectTestSaveDirTaskParams(
    val fullProjectRootPath: String,
    val fullSourceFilePath: String
)
