package ai.grazie.code.vcs.jvm

import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/** Runs `git` with [args] in [root] and gives its standard output; a failing run throws with its error output. */
suspend fun gitToBytes(args: Array<String>, root: Path): ByteArray = withContext(Dispatchers.IO) {
    val process = ProcessBuilder(listOf("git") + args).directory(root.toFile()).start()
    // Closing standard input means git never waits for input.
    process.outputStream.close()
    // Standard error is drained in parallel, so git cannot stall on a full error pipe while
    // standard output is read.
    val errorsReading = async { process.errorStream.readBytes().decodeToString() }
    val output = process.inputStream.readBytes()
    val errors = errorsReading.await()
    // Waits for the exit only after both streams are drained.
    val exitCode = process.waitFor()
    check(exitCode == 0) { "git ${args.joinToString(" ")} failed with exit code $exitCode: $errors" }
    output
}

/** [gitToBytes] as text. */
suspend fun git(args: Array<String>, root: Path): String = gitToBytes(args, root).decodeToString()
