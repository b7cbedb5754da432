package ai.grazie.code.files.model

fun ByteArray.isHeadUTF8Text(source: ByteArray, headMaxSize: Int = 1024): Boolean {
    return try {
        val headData = if (source.size <= headMaxSize) source else {
            var end = headMaxSize
            // Step back to the start of a character so a multibyte sequence is not split by the cut.
            while (end > 0 && headMaxSize - end < 3 && (source[end].toInt() and 0xC0) == 0x80) end--
            source.copyOfRange(0, end)
        }
        // Malformed UTF-8 decodes to the U+FFFD replacement character, so its presence marks the
        // head as not text.
        !headData.decodeToString().contains('\uFFFD')
    } catch (_: Exception) {
        false
    }
}

suspend fun <Path> Path.components(select: FileSystemProvider.Select<Path>): List<String> {
    val components = mutableListOf<String>()

    var path: Path? = this
    while (path != null) {
        components += select.name(path)
        path = select.parent(path)
    }

    // Names were gathered from leaf to root, so reversing gives root-first order.
    return components.asReversed()
}

suspend fun <Path> FileSystemProvider.Read<Path>.text(path: Path): String {
    return read(path).decodeToString()
}

suspend fun <Path> FileSystemProvider.Write<Path>.write(path: Path, text: String) {
    write(path, text.encodeToByteArray())
}

suspend fun <Path> FileSystemProvider.Select<Path>.isFile(path: Path): Boolean {
    return metadata(path)?.type == FileMetadata.FileType.File
}

suspend fun <Path> FileSystemProvider.Select<Path>.isDirectory(path: Path): Boolean {
    return metadata(path)?.type == FileMetadata.FileType.Directory
}

/**
 * Whether the absolute path string [inner] is [outer] itself or lies below it: the prefix must end
 * at a path separator, so "/src/ab" is not inside "/src/a".
 */
fun isSameOrInside(inner: String, outer: String): Boolean =
    inner.startsWith(outer) && (inner.length == outer.length || outer.endsWith('/') || outer.endsWith('\\') ||
        inner[outer.length] == '/' || inner[outer.length] == '\\')

suspend fun <Path> Path.contains(other: Path, select: FileSystemProvider.Select<Path>): Boolean {
    val currentComponents = components(select)
    val otherComponents = other.components(select)

    val allEqual = currentComponents.zip(otherComponents).all { (a, b) -> a == b }

    // zip stops at the shorter list, so the size check rejects a shorter other, and equal paths
    // count as containing.
    return allEqual && otherComponents.size >= currentComponents.size
}
