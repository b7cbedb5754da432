/*
 * Recreates files under a project root from a JSONL file whose lines each hold a JSON object with
 * a relative "path" and the file's text in "content". Lines are read lazily and handled one at a
 * time, so a failure on a later line leaves the files from earlier lines already written.
 */
package ai.grazie.code.features.cli

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.createFile
import kotlin.io.path.createParentDirectories
import kotlin.io.path.exists
import kotlin.io.path.writeText
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

private fun restoreProjectByJsonl(projectRoot: Path, jsonl: Path) {
    val defaultJson = Json { }
    Files.newBufferedReader(jsonl, Charsets.UTF_8).use { reader ->
        val lines = reader.lineSequence()
        lines.forEach { line ->
            val json = defaultJson.parseToJsonElement(line)

            json.getStringByKey("path").also { path ->
                val file = projectRoot.resolve(path)
                // Existing files are never overwritten: after the warning, return@forEach moves on
                // to the next line without reading its content.
                if (file.exists()) {
                    println("WARN: $path already exists, skipping")
                    return@forEach
                } else {
                    file.createParentDirectories().createFile()
                }
                json.getStringByKey("content").also { content ->
                    file.writeText(content)
                }
            }
        }
    }
}

private fun JsonElement.getStringByKey(key: String): String {
    // Throws if the element is not an object or the key is absent; require throws
    // IllegalArgumentException for a non-string value such as a number.
    val jsonPrimitive = jsonObject[key]!!.jsonPrimitive
    require(jsonPrimitive.isString)
    return jsonPrimitive.content
}

/** Restores the project under the first argument from the JSONL file named by the second. */
fun main(args: Array<String>) {
    runBlocking<Unit> {
        restoreProjectByJsonl(Path.of(args[0]), Path.of(args[1]))
    }
}
