package ai.grazie.code.features.jupyter.completion.samples

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Reads a Jupyter notebook (.ipynb) into its cells, for Python notebooks only. */
object JupyterNotebookProcessing {
    /**
     * Notebook files carry top-level keys that Notebook does not declare. Without
     * ignoreUnknownKeys, decoding them would throw.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Serializable
    enum class CellType {
        @SerialName("code") Code,
        @SerialName("markdown") Markdown,
        @SerialName("raw") Raw,
    }

    /** A notebook as the file holds it: its cells and its metadata, which names the language. */
    @Serializable
    data class Notebook(val cells: List<JsonObject> = emptyList(), val metadata: JsonObject = JsonObject(emptyMap()))

    /** A cell's type, its source text and its outputs as JSON text. */
    data class JupyterCell(val cellType: CellType, val source: String, val outputs: String)

    /** The cells of the notebook [text]; fails where the notebook's language is not Python. */
    fun processNotebook(text: String): List<JupyterCell> {
        /**
         * A notebook without cells or metadata decodes to an empty list or an empty object. It
         * then fails the language check below.
         */
        val notebook = json.decodeFromString<Notebook>(text)
        /**
         * require throws IllegalArgumentException, so a non-Python notebook yields no cells at
         * all.
         */
        require(checkLanguage(notebook)) { "Not a Python notebook" }
        return notebook.cells.map { cell ->
            JupyterCell(
                json.decodeFromJsonElement(CellType.serializer(), cell["cell_type"] ?: JsonPrimitive("raw")),
                cell["source"].text(),
                cell["outputs"]?.toString() ?: "",
            )
        }
    }

    /** Whether any of the places a notebook names its language in says Python. */
    fun checkLanguage(notebook: Notebook): Boolean {
        val languageCandidates = listOf(
            JupyterNotebookProcessingCheckLanguageLanguageCandidatesClosure(notebook),
            JupyterNotebookProcessingCheckLanguageLanguageCandidatesClosure2(notebook),
            JupyterNotebookProcessingCheckLanguageLanguageCandidatesClosure3(notebook),
            JupyterNotebookProcessingCheckLanguageLanguageCandidatesClosure4(notebook),
            JupyterNotebookProcessingCheckLanguageLanguageCandidatesClosure5(notebook),
        )
        // Stops at the first candidate that returns true.
        return languageCandidates.any { it() }
    }

    fun getLanguageFromKernelspecLanguage(notebook: Notebook): Boolean = notebook.metadata.at("kernelspec", "language").isPython()

    fun getLanguageFromLanguageInfo(notebook: Notebook): Boolean = notebook.metadata.at("language_info", "name").isPython()

    /**
     * Matched by prefix so kernel names such as "python3" count.
     */
    fun getLanguageFromKernelspecName(notebook: Notebook): Boolean = notebook.metadata.at("kernelspec", "name")?.lowercase()?.startsWith("python") == true

    fun getLanguageFromKernelinfoLanguage(notebook: Notebook): Boolean = notebook.metadata.at("kernel_info", "language").isPython()

    /**
     * Compared exactly, so a mimetype in other letter case does not match.
     */
    fun getLanguageFromMimetype(notebook: Notebook): Boolean = notebook.metadata.at("language_info", "mimetype") == "text/x-python"

    /**
     * Null when the section is not an object, or when the field is missing, not a primitive, or
     * JSON null.
     */
    private fun JsonObject.at(key: String, field: String): String? =
        (this[key] as? JsonObject)?.get(field)?.let { it as? JsonPrimitive }?.contentOrNull

    /**
     * Case-insensitive, so "Python" matches. Null is false.
     */
    private fun String?.isPython(): Boolean = this?.lowercase() == "python"

    /** A cell's source: one string, or the list of its lines. */
    private fun JsonElement?.text(): String = when (this) {
        is JsonArray -> joinToString("") { it.jsonPrimitive.content }
        is JsonPrimitive -> content
        else -> ""
    }
}
