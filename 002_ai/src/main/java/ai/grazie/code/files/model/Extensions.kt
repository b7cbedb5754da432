package ai.grazie.code.files.model

import ai.grazie.code.files.model.FileSystemProvider.ReadOnly
import ai.grazie.code.files.model.FileSystemProvider.ReadWrite

/**
 * Detect if head UTF-8 content of given content.
 * Head max size may be set to check larger content chunk.
 * But usually, to check is file text, it is enough to only check head chunk.
 */
fun ByteArray.isHeadUTF8Text(source: ByteArray, headMaxSize: Int = 1024): Boolean =
    try {
        // Only the first headMaxSize bytes are decoded; the cut steps back to the start of a
        // character, so a multi-byte sequence is not split there.
        source
            .run {
                if (size <= headMaxSize) this else {
                    var end = headMaxSize
                    while (end > 0 && headMaxSize - end < 3 && (this[end].toInt() and 0xC0) == 0x80) end--
                    copyOfRange(0, end)
                }
            }
            .run { decodeToString().run{ !contains(Char(0xFFFD)) } }
    } catch (e: Exception) {
        // Any exception during decoding is reported as not text rather than thrown to the caller.
        false // decoding exception falls
    }

/**
 * Collects path component names from the root down to `this` path.
 */
suspend fun <Path> Path.components(fs: ReadOnly<Path>): List<String> =
    buildList {
        // Walks up through parents until fs.parent returns null, collecting names leaf-first; the
        // list is reversed so the root name comes first.
        var path: Path? = this@components
        while (path != null) {
            add(fs.name(path))
            path = fs.parent(path)
        }
    }.asReversed()

/**
 * Reads file system contents at given path into a `String`.
 */
suspend fun <Path> ReadOnly<Path>.text(path: Path) =
    read(path).decodeToString()

/**
 * Reads file system contents at given path into a list of `String`s per lines.
 */
suspend fun <Path> ReadOnly<Path>.lines(path: Path) =
    text(path).lines()


/**
 * Writes contents under given [path].
 */
suspend fun <Path> ReadWrite<Path>.write(path: Path, text: String) =
    write(path, text.encodeToByteArray())


/**
 * Checks if given [path] represents a file.
 * It is a convenience method to perform metadata check for a [path].
 *
 * @param path a path to check.
 * @return `true` if the [path] is a file; `false` otherwise.
 */
suspend fun <Path>
ReadOnly<Path>.isFile(path: Path): Boolean =
    metadata(path)?.type == FileMetadata.FileType.File

/**
 * Checks if given [path] represents a directory.
 * It is a convenience method to perform metadata check for a [path].
 *
 * @param path a path to check.
 * @return `true` if the [path] is a directory; `false` otherwise.
 */
suspend fun <Path>
ReadOnly<Path>.isDirectory(path: Path): Boolean =
    metadata(path)?.type == FileMetadata.FileType.Directory


/**
 * Checks if given [other] path is within a directory represented by `this` path.
 * Is just a convenience wrapper for [components].
 *
 * @param other a path to check.
 * @return `true` if `other` is contained by `this` path; `false` otherwise.
 */
suspend fun <Path>
Path.contains(other: Path, fs: ReadOnly<Path>): Boolean {
    val components = this.components(fs)
    val otherComponents = other.components(fs)

    // Compares names pairwise from the root; zip stops at the shorter list, so the size check is
    // what rejects a shorter other. Equal lists count as contained, so a path contains itself.
    return components.zip(otherComponents).all { it.first == it.second } &&
        otherComponents.size >= components.size
}
