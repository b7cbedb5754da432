/*
 * Converts splits to their JSON form and back. Writing stores the path relative to a root with
 * forward slashes, plus the language and CODE_ENGINE_VERSION in the code-engine payload. Reading
 * resolves the stored path against a root again and drops those two fields.
 */
package ai.grazie.code.features.common.cli.completion.splitting

import ai.grazie.code.CODE_ENGINE_VERSION
import ai.grazie.code.files.model.Language
import java.nio.file.Path
import kotlin.io.path.invariantSeparatorsPathString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

fun Split.toJsonString(root: Path, language: Language): String {
  val json = toJsonObject(root, language)
  return json.toJsonStringBasic()
}

private fun Split.toJsonObject(root: Path, language: Language): SplitJson {
  // For example, root /repo and path /repo/src/A.kt give src/A.kt. Both paths must be absolute or
  // both relative, or relativize throws.
  val relativePath = root.relativize(path)
  return SplitJson(
    relativePath.invariantSeparatorsPathString,
    parts.prefix,
    parts.middle,
    parts.suffix,
    CodeEngineSplitPayloadJson(
      type,
      endType,
      language.name,
      CODE_ENGINE_VERSION,
      postprocessing,
    ),
  )
}

/**
 * Reified T lets encodeToString pick T's serializer at the call site.
 */
inline fun <reified T> T.toJsonStringBasic(): String {
  val format = Json(builderAction = SplitsDataToJsonStringBasicFormatClosure)
  return format.encodeToString(this)
}

fun SplitJson.toInternalObject(root: Path): Split {
  // If the stored path is already absolute, resolve returns it unchanged instead of joining it to
  // root.
  val absolutePath = root.resolve(path)
  return Split(
    absolutePath,
    codeEngine.type,
    codeEngine.endType,
    Split.Parts(prefix, middle, suffix),
    codeEngine.postprocessing,
  )
}
