// Example: a Koog file system over the committed HEAD tree of a git repository (the work tree is not read).
package examples

import ai.jetbrains.code.files.git.GitFileSystemProvider
import ai.jetbrains.code.files.git.GitFileSystemProvider.GitPath
import kotlinx.coroutines.runBlocking
import kotlin.io.path.Path

fun main(args: Array<String>) = runBlocking {
    // toRealPath throws if the directory does not exist.
    val fs = GitFileSystemProvider.ReadOnly(Path(args.firstOrNull() ?: ".").toRealPath())
    for (path in fs.list(GitPath.ROOT)) {
        // metadata may be null, which prints as "null".
        val type = fs.metadata(path)?.type
        println("${fs.toAbsolutePathString(path)} ($type)")
    }
    val readme = GitPath("README.md")
    if (fs.exists(readme)) println(fs.readBytes(readme).decodeToString().lineSequence().first())
}
