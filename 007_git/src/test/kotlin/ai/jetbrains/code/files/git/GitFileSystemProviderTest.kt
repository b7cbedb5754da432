/*
 * Creates a temporary git repository with one commit of README.md and src/Main.kt. It then edits
 * Main.kt and adds an uncommitted New.kt in the work tree. The test checks that
 * GitFileSystemProvider.ReadOnly lists, reads, sizes and describes only the committed tree.
 */
package ai.jetbrains.code.files.git

import ai.jetbrains.code.files.git.GitFileSystemProvider.GitPath
import ai.koog.rag.base.files.FileMetadata
import kotlinx.coroutines.runBlocking
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse

class GitFileSystemProviderTest {
    private val root: Path = Files.createTempDirectory("git").toRealPath().also { dir ->
        fun run(vararg args: String) = check(ProcessBuilder(*args).directory(dir.toFile()).inheritIO().start().waitFor() == 0)
        dir.resolve("src").createDirectories()
        dir.resolve("src/Main.kt").writeText("fun main() = Unit\n")
        dir.resolve("README.md").writeText("# demo\n")
        run("git", "init", "-q")
        run("git", "add", ".")
        // The -c options give the commit an author without relying on any git configuration on the
        // machine.
        run("git", "-c", "user.name=t", "-c", "user.email=t@t", "commit", "-q", "-m", "init")
        dir.resolve("src/Main.kt").writeText("changed in the work tree\n")
        dir.resolve("New.kt").writeText("not committed\n")
    }
    private val fs = GitFileSystemProvider.ReadOnly(root)

    @Test
    fun `lists and reads the committed tree, not the work tree`() = runBlocking<Unit> {
        // The root lists README.md and src only; the uncommitted New.kt is absent.
        assertEquals(listOf(GitPath("README.md"), GitPath("src")), fs.list(GitPath.ROOT))
        assertEquals(listOf(GitPath("src", "Main.kt")), fs.list(GitPath("src")))
        assertEquals("fun main() = Unit\n", fs.readBytes(GitPath("src", "Main.kt")).decodeToString())
        // "fun main() = Unit\n" is 18 bytes, while the work-tree text "changed in the work tree\n"
        // is 25, so the size comes from the commit.
        assertEquals(18L, fs.size(GitPath("src", "Main.kt")))
        assertEquals(FileMetadata.FileType.Directory, fs.metadata(GitPath("src"))?.type)
        // An absolute path under root maps into the provider's paths, and the untracked New.kt
        // does not exist there.
        assertFalse(fs.exists(fs.fromAbsolutePathString("$root/New.kt")))
        // Reading a directory as a file is rejected with IllegalArgumentException.
        assertFailsWith<IllegalArgumentException> { fs.readBytes(GitPath("src")) }
    }
}
