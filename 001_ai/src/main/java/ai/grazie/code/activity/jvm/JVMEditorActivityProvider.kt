package ai.grazie.code.activity.jvm

import ai.grazie.code.activity.model.EditorActivityProvider
import java.nio.file.Path
import kotlin.io.path.isRegularFile
import kotlin.io.path.readLines

/**
 * Editor activity recorded in files, for runs outside an editor: [mockDataDir]/recent-files.txt
 * lists the recently used files, one path a line, the latest first; relative paths are taken from
 * the directory. With no directory or no list, no file counts as recent.
 */
class JVMEditorActivityProvider(private val mockDataDir: Path?) : EditorActivityProvider<Path> {
    override suspend fun recentFiles(): List<Path> {
        // A missing directory, or a list that isn't a regular file, gives no recent files.
        val list = mockDataDir?.resolve(RECENT_FILES)?.takeIf { it.isRegularFile() } ?: return emptyList()
        // Blank lines are skipped. An absolute line replaces the directory. normalize folds "..":
        // "../a.kt" under /d/m gives /d/a.kt.
        return list.readLines().filter { it.isNotBlank() }.map { mockDataDir.resolve(it.trim()).normalize() }
    }

    companion object {
        const val RECENT_FILES = "recent-files.txt"
    }
}
