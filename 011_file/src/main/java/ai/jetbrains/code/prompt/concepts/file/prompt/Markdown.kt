package ai.jetbrains.code.prompt.concepts.file.prompt

import ai.grazie.code.files.model.FileMetadata
import ai.grazie.code.prompt.markdown.MarkdownContentBuilder
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry

/**
 * Renders a directory entry (file or folder) to the message.
 *
 * @see directory
 * @see file
 */
public fun MarkdownContentBuilder.entry(entry: FileSystemEntry): Unit = when (entry) {
    is FileSystemEntry.File -> file(entry)
    is FileSystemEntry.Folder -> directory(entry)
    else -> Unit
}

/**
 * Renders a directory to the prompt content.
 * A directory with a single entry is rendered as that entry alone; otherwise the directory path
 * is followed by a bulleted list of its entries.
 *
 * @param directory Information about the directory to be added to the message.
 */
public fun MarkdownContentBuilder.directory(directory: FileSystemEntry.Folder) {
    // A folder holding exactly one entry collapses to that entry, so single-child chains render as
    // the innermost item without nested bullets.
    if (directory.entries?.singleOrNull() != null) {
        entry(directory.entries.single())
        return
    }
    line {
        // Trims any trailing slashes and adds exactly one, so "src//" and "src" both render as
        // "src/".
        code("${directory.path.trimEnd('/')}/")
        if (directory.hidden) {
            space()
            text("(hidden)")
        }
    }
    // Null and empty entries both end after the path line, so no empty bulleted list is emitted.
    if (directory.entries.isNullOrEmpty()) {
        return
    }

    bulleted {
        directory.entries.forEach {
            item { entry(it) }
        }
    }
}

/**
 * Appends file information to the prompt, along with a
 * content snippet, if one was specified.
 */
public fun MarkdownContentBuilder.file(file: FileSystemEntry.File) {
    line {
        code(file.path)
        val meta = buildList {
            // Text is the default content type and is omitted; the size is always listed, so the
            // parenthesised metadata is never empty here.
            if (file.contentType != FileMetadata.FileContent.Text) {
                add(file.contentType.display)
            }
            add(file.size.display)
            if (file.hidden) {
                add("hidden")
            }
        }
        if (meta.isNotEmpty()) {
            space()
            text(meta.joinToString(", ", prefix = "(", postfix = ")"))
        }
    }

    when (val content = file.content) {
        is FileSystemEntry.File.Content.Excerpt -> when {
            content.excerpts.isEmpty() -> return
            // One excerpt gets a plain heading and block; several go into a bulleted list, one
            // item per excerpt.
            content.excerpts.size == 1 -> {
                val snippet = content.excerpts.single()
                line { bold("Lines ${snippet.range.start.line}-${snippet.range.end.line}:") }
                codeblock(snippet.text.trim())
            }
            else -> bulleted {
                content.excerpts.forEach { snippet ->
                    item {
                        bold("Lines ${snippet.range.start.line}-${snippet.range.end.line}:")
                        newline()
                        codeblock(snippet.text.trim())
                    }
                }
            }
        }

        is FileSystemEntry.File.Content.Text -> {
            +("Content" + if (content.truncated) " (truncated):" else ":")
            codeblock(content.text.trim(), "")
        }

        FileSystemEntry.File.Content.None -> return
    }
}
