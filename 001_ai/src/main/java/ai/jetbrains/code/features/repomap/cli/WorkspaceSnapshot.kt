/*
 * Bundles a Path-based workspace provider with a list of file paths.
 */
package ai.jetbrains.code.features.repomap.cli

import ai.grazie.code.insight.model.WorkspaceProvider
import java.nio.file.Path

class WorkspaceSnapshot(val workspaceProvider: WorkspaceProvider<Path>, val files: List<Path>)
