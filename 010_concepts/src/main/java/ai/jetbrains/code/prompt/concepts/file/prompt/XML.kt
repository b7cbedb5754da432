/*
 * Renders file-system entries as nested XML tags through XmlContentBuilder extensions. entry picks
 * file or directory by the entry's kind, and directory calls back into file and directory for each
 * child, so a folder tree becomes nested folder and file tags. A file tag always carries path,
 * content type and size, and adds hidden and truncated only when they are true. Its body is one
 * snippet tag per excerpt, the whole text, or nothing.
 */
package ai.jetbrains.code.prompt.concepts.file.prompt

import ai.grazie.code.prompt.xml.XmlContentBuilder
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry

fun XmlContentBuilder.entry(entry: FileSystemEntry) {
    when (entry) {
        is FileSystemEntry.File -> file(entry)
        is FileSystemEntry.Folder -> directory(entry)
    }
}

fun XmlContentBuilder.file(file: FileSystemEntry.File) =
    tag(
        name = "file",
        // Optional attributes are left out when null; insertion order is kept
        attributes = listOfNotNull(
            "path" to file.path,
            "content_type" to file.contentType.display,
            if (file.hidden) "hidden" to "true" else null,
            "size" to file.size.display,
            if ((file.content as? FileSystemEntry.File.Content.Text)?.truncated == true) "truncated" to "true" else null
        ).let { linkedMapOf(*it.toTypedArray()) },
        content = {
            when (val content = file.content) {
                is FileSystemEntry.File.Content.Excerpt -> for (snippet in content.excerpts) {
                    // Each excerpt gets its own snippet tag, so separate pieces of one file stay
                    // apart in the output.
                    tag("snippet") {
                        +snippet.text
                    }
                }

                is FileSystemEntry.File.Content.Text -> +content.text
                // A file with no content still emits its tag and attributes, only with an empty
                // body.
                FileSystemEntry.File.Content.None -> {}
            }
        }
    )

fun XmlContentBuilder.directory(directory: FileSystemEntry.Folder) {
    tag(
        name = "folder",
        // Optional attributes are left out when null; insertion order is kept
        attributes = listOfNotNull(
            "path" to directory.path,
            if (directory.hidden) "hidden" to "true" else null
        ).let { linkedMapOf(*it.toTypedArray()) },
        content = {
            directory.entries?.forEach {
                // When entries is null, nothing is emitted here and the folder tag comes out
                // empty.
                when (it) {
                    is FileSystemEntry.File -> file(it)
                    is FileSystemEntry.Folder -> directory(it)
                }
            }
        }
    )
}
