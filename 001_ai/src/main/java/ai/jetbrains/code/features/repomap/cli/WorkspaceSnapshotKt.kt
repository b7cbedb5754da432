package ai.jetbrains.code.features.repomap.cli

import ai.grazie.code.features.common.completion.context.path.traverseAllProjectFilesFrom
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.code.insight.model.WorkspaceProvider
import java.io.InputStream
import java.nio.file.Path
import kotlin.io.path.absolute
import kotlin.io.path.exists
import kotlin.io.path.fileSize
import kotlin.io.path.isRegularFile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList

internal suspend fun buildWorkspaceSnapshot(
  projectPath: Path,
  pathsToIgnore: Regex? = null,
  maxFileSize: Long = 100 * 1024, // 100KB
  maxFilesProcessed: Int = Int.MAX_VALUE,
  supportedLanguages: LanguageSet = LanguageSet.Any,
): WorkspaceSnapshot {
  val workspaceProvider = JVMWorkspaceProvider(setOf(projectPath), pathsToIgnore = pathsToIgnore)

  val gitTrackedFiles = getGitTrackedFiles(projectPath)
  val filesToProcess = (gitTrackedFiles?.let {
    println("Using files provided by Git. Only .gitignore paths are excluded, e.g. .aiexclude, .aiignore, etc are ignored.")
    // Missing files are dropped because the list can still name tracked paths that were deleted
    // from the working tree.
    it
      .asFlow()
      .filter { path -> path.exists() }
  } ?:
    traverseAllProjectFilesFrom(
      start = listOf(projectPath),
      fileSystemProvider = JVMFileSystemProvider.ReadOnly,
      workspaceProvider = workspaceProvider,
    )
  )
    .let { flow ->
      if (supportedLanguages == LanguageSet.Any) flow
      else flow.filter { path ->
        supportedLanguages.contains(LanguageProvider.languageOf(path))
      }
    }
    .filter { path ->
      // filter out files that are too large
      path.isRegularFile() && path.fileSize() <= maxFileSize
    }
    .let { flow ->
      if (maxFilesProcessed == Int.MAX_VALUE) flow
      else flow.take(maxFilesProcessed)
    }
    .toList()

  return WorkspaceSnapshot(
    workspaceProviderAcceptingSpecifiedFilesAndAllDirs(
      projectPath = projectPath,
      files = filesToProcess.toSet(),
    ),
    filesToProcess,
  )
}

/**
 * Workspace provider that excludes every regular file not contained in [files].
 * Directories and the listed files are accepted; roots are delegated to a plain [JVMWorkspaceProvider].
 */
private fun workspaceProviderAcceptingSpecifiedFilesAndAllDirs(
  projectPath: Path,
  files: Set<Path>,
): WorkspaceProvider<Path> = object : WorkspaceProvider<Path> {
  private val backing = JVMWorkspaceProvider(setOf(projectPath))

  override suspend fun findWorkspaceRoot(path: Path): Path? =
    backing.findWorkspaceRoot(path)

  override suspend fun workspaceRoots(): Flow<Path> =
    backing.workspaceRoots()

  // Only regular files are checked, so directories are never excluded and traversal can still
  // reach the listed files.
  override suspend fun isExcluded(path: Path): Boolean =
    path.isRegularFile() && path !in files
}

/**
 * Returns the list of files tracked by Git.
 * This method will return null if `repoDir` has no .git entry or if running git fails.
 */
private fun getGitTrackedFiles(repoDir: Path): List<Path>? {
  // Without a .git entry, null makes the caller fall back to walking the whole project.
  if (!repoDir.resolve(".git").exists()) {
    return null
  }

  return runCatching {
    val process = ProcessBuilder("git", "ls-files", "-z")
      .directory(repoDir.absolute().toFile())
      .redirectError(ProcessBuilder.Redirect.DISCARD)
      .start()

    val trackedFiles = process.inputStream.use { inputStream ->
      chunks(inputStream)
        .map { it.decodeToString() }
        .filterNot { it.isBlank() }
        .map { repoDir.resolve(it) }
        .toList()
    }

    // The stream is read to the end before waiting, and the error output is discarded, so git
    // cannot block on a full pipe.
    val exitCode = process.waitFor()
    if (exitCode != 0)
      null
    else
      trackedFiles
  }
    .onFailure { ex ->
      println("Failed to get tracked files from Git: ${ex.message}")
    }
    .getOrNull()
}

/**
 * Splits an InputStream into chunks of bytes separated by zero byte.
 * This is handy when parsing output from git ls-files -z, which outputs file paths separated by the null byte.
 */
private fun chunks(input: InputStream): Sequence<ByteArray> = sequence {
  // Holds the bytes of a path that spans more than one read, so a name cut at a buffer boundary is
  // joined back together before it is yielded.
  val buffers = mutableListOf<ByteArray>()
  val buffer = ByteArray(8192)
  var bytesRead = input.read(buffer)

  while (bytesRead >= 0) {
    // Only the first bytesRead bytes are valid; the rest of the buffer still holds data from
    // earlier reads.
    var truncated = buffer.copyOf(bytesRead)
    var indexOfZero = truncated.indexOf(0)
    if (indexOfZero >= 0) {
      // The first zero in this read ends the pending path, so the carried-over buffers are
      // prefixed to it.
      yield(mergeByteArrays(buffers, truncated.copyOfRange(0, indexOfZero)))
      buffers.clear()
      truncated = truncated.copyOfRange(indexOfZero + 1, truncated.size)
      indexOfZero = truncated.indexOf(0)

      while (indexOfZero >= 0) {
        yield(truncated.copyOfRange(0, indexOfZero))
        truncated = truncated.copyOfRange(indexOfZero + 1, truncated.size)
        indexOfZero = truncated.indexOf(0)
      }
    }

    // A trailing piece with no zero after it belongs to the next path and is carried into the next
    // read.
    if (truncated.isNotEmpty()) {
      buffers.add(truncated)
    }

    bytesRead = input.read(buffer)
  }

  // Yields whatever follows the last zero. With the trailing zero from git this is empty, and the
  // caller drops it as blank.
  yield(mergeByteArrays(buffers, ByteArray(0)))
}

private fun mergeByteArrays(arrays: List<ByteArray>, suffix: ByteArray): ByteArray {
  val totalSize = arrays.sumOf { it.size } + suffix.size
  val result = ByteArray(totalSize)
  var currentIndex = 0
  arrays.forEach { array ->
    array.copyInto(result, currentIndex)
    currentIndex += array.size
  }
  suffix.copyInto(result, currentIndex)
  return result
}
