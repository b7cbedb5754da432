/*
 * Checks the JVM file layer against a temporary tree holding `src/a/Main.kt`, a generated
 * `build/Gen.kt` and a `.gitignore` that lists `build/`. The tests cover exclusion by ignore file
 * and by a path regex, text detection when a multi-byte character straddles the inspected head of
 * a file, glob-based file search over several roots, glob matching, plain and regex text search,
 * and relative path rendering. Each test reads the `root` field, which the initializer fills
 * before any test body runs.
 */
package ai.grazie.code.files

import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.FileMetadata
import ai.grazie.code.files.model.filter.glob
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.scan.ScanFileSearchProvider
import ai.grazie.code.files.model.search.scan.ScanTextSearchProvider
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class FileSystemTest {
    /**
     * The real path is used so that the paths returned by the providers compare equal to
     * `root.resolve(...)` results.
     */
    private val root = Files.createTempDirectory("fs").toRealPath().also {
        it.resolve("src/a").createDirectories()
        it.resolve("src/a/Main.kt").writeText("fun main() {\n    println(\"hello\")\n}\n")
        it.resolve("build").createDirectories()
        it.resolve("build/Gen.kt").writeText("val hello = 1\n")
        it.resolve(".gitignore").writeText("build/\n")
    }

    @Test
    fun `ignore files and the path regex exclude paths of a workspace`() = runBlocking<Unit> {
        // `build` is excluded through `.gitignore` and `src/b` through the regex, which the test
        // shows is matched against the root-relative path.
        val workspace = JVMWorkspaceProvider(setOf(root), Regex("^src/b"))
        assertTrue(workspace.isExcluded(root.resolve("build")))
        assertFalse(workspace.isExcluded(root.resolve("src/a/Main.kt")))
        assertTrue(workspace.isExcluded(root.resolve("src/b").createDirectories()))
        // A root given relative to the working directory is checked against the same absolute paths.
        val relativeRoot = Path.of("").toAbsolutePath().relativize(root)
        assertTrue(JVMWorkspaceProvider(setOf(relativeRoot), Regex("^src/b")).isExcluded(root.resolve("src/b")))
    }

    @Test
    fun `a character cut by the checked head leaves the file text`() = runBlocking<Unit> {
        // The `ä` takes two UTF-8 bytes at offsets 1023 and 1024, so a head read that ends after
        // byte 1024 cuts it in half. The file must still be classed as `Text`.
        val file = root.resolve("Umlaut.kt").also { it.writeText("a".repeat(1023) + "ä\n") }
        assertEquals(FileMetadata.FileContent.Text, JVMFileSystemProvider.ReadOnly.metadata(file)!!.content)
    }

    @Test
    fun `file search walks sibling roots whose names share a prefix`() = runBlocking<Unit> {
        // `src2` starts with the same characters as `src`, and its file must still be found as a
        // separate root.
        root.resolve("src2").createDirectories().resolve("Other.kt").writeText("val other = 2\n")
        val search = ScanFileSearchProvider(JVMFileSystemProvider.Select, listOf(root.resolve("src"), root.resolve("src2")))
        // Asks for files only, with a limit of 10, well above the two expected matches.
        val found = search.searchByGlob("**/*.kt", FileSearchProvider.Type.Files, 10).toList()
        assertEquals(setOf(root.resolve("src/a/Main.kt"), root.resolve("src2/Other.kt")), found.toSet())
    }

    @Test
    fun `globs match across directories with double stars only`() {
        assertTrue(glob("**/*.kt").show("/x/src/a/Main.kt"))
        assertFalse(glob("/x/*.kt").show("/x/src/Main.kt"))
        // Braces list alternatives, and `caseSensitive = false` lets `KTS` match `kts`.
        assertTrue(glob("*.{kt,kts}", caseSensitive = false).show("A.KTS"))
    }

    @Test
    fun `plain and regex search skip excluded files`() = runBlocking<Unit> {
        val workspace = JVMWorkspaceProvider(setOf(root))
        val plain = ScanTextSearchProvider.Plain(JVMFileSystemProvider.ReadOnly, workspace).searchEverywhere("hello").toList()
        assertEquals(listOf(Triple(root.resolve("src/a/Main.kt"), 1, 13)), plain.map { Triple(it.path, it.line, it.start) })
        val regex = ScanTextSearchProvider.Regex(JVMFileSystemProvider.ReadOnly, workspace).searchEverywhere(Regex("fun \\w+")).toList()
        // `fun main` occupies columns 0–7, and the end is inclusive.
        assertEquals(listOf(0 to 7), regex.map { it.start to it.endInclusive })
    }

    @Test
    fun `relativize gives slash paths inside the root only`() {
        val fs = JVMFileSystemProvider.Select
        assertEquals("src/a/Main.kt", fs.relativize(root, root.resolve("src/a/Main.kt")))
        // A target outside the given root yields null, not a path with `..` segments.
        assertNull(fs.relativize(root.resolve("src"), root.resolve("build")))
    }
}
