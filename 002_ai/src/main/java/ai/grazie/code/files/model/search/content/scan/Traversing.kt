package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileMetadata
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.files.model.search.content.ContentMatch
import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.isFile
import ai.grazie.code.files.model.text

import io.github.oshai.kotlinlogging.KotlinLogging

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

private val logger = KotlinLogging.logger {}

/**
 * Recursively searches for content in the file system starting from a given file path.
 * Skips filtered directories/files based on the provided filter.
 * @param fs The file system provider to use for reading files and directories.
 * @param currentPath The starting file path to search from.
 * @param query A suspend function to find matches in the content.
 * @param filter A filter to exclude certain files or directories from the search.
 * @return A flow emitting [ContentMatch] for each match found in the file system.
 * @see ContentMatch
 * @see FileSystemProvider
 * @see TraversalFilter
 */
public fun <Path> searchRecursively(
  fs: FileSystemProvider.ReadOnly<Path>,
  currentPath: Path,
  query: suspend (String) -> List<DocumentProvider.DocumentRange>,
  filter: TraversalFilter<Path>,
): Flow<ContentMatch<Path>> = flow {
  // The filter is checked before anything is read, so a hidden directory prunes its whole subtree
  // and none of its children are listed.
  if (filter.hide(currentPath, fs)) return@flow

  if (fs.isFile(currentPath)) {
    try {
      val metadata = fs.metadata(currentPath) ?: return@flow
      // Files whose metadata is missing or not text are skipped without reading their content.
      if (metadata.content != FileMetadata.FileContent.Text) return@flow
      val content = fs.text(currentPath)
      val matches = query(content)
      if (matches.isEmpty()) return@flow
      emit(ContentMatch(currentPath, matches))
    }
    catch (e: CancellationException) {
      // Cancellation is rethrown before the catch-all below so that a cancelled collector stops
      // the whole traversal instead of being logged and swallowed as a read failure.
      throw e
    }
    catch (e: Throwable) {
      // A file that cannot be read is logged and skipped, so one bad file never aborts the search
      // of its siblings.
      logger.warn(e) { "Failed to read file ${currentPath}: ${e.message}" }
    }
    return@flow
  }
  else if (fs.isDirectory(currentPath)) {
    val list = try {
      fs.list(currentPath)
    }
    catch (e: CancellationException) {
      throw e
    }
    catch (e: Throwable) {
      logger.warn(e) { "Failed to list directory ${currentPath}: ${e.message}" }
      // A directory that cannot be listed is treated as empty, so traversal continues with the
      // rest of the tree.
      emptyList()
    }
    for (child in list) {
      // Children are searched one after another in listing order, so matches are emitted
      // depth-first.
      emitAll(searchRecursively(fs, child, query, filter))
    }
    return@flow
  }
  else return@flow
}
