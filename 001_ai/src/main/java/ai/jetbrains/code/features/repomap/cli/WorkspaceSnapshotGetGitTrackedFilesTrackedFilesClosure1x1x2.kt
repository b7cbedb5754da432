/*
 * Predicate that is true for empty or whitespace-only strings.
 */
package ai.jetbrains.code.features.repomap.cli

internal object WorkspaceSnapshotGetGitTrackedFilesTrackedFilesClosure1x1x2 : (String) -> Boolean {
    override fun invoke(text: String): Boolean = text.isBlank()
}
