/*
 * Function object that decodes a byte array into a String as UTF-8.
 */
package ai.jetbrains.code.features.repomap.cli

import kotlin.text.decodeToString

internal object WorkspaceSnapshotGetGitTrackedFilesTrackedFilesClosure1x1x1 : (ByteArray) -> String {
    override fun invoke(bytes: ByteArray): String = bytes.decodeToString()
}
