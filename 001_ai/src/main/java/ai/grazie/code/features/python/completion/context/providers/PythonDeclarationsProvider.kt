package ai.grazie.code.features.python.completion.context.providers

/** The declarations of a Python module that importers can use, as text without bodies. */
interface PythonDeclarationsProvider<Path> {
    /** Whether names starting with `_` are included. */
    data class DeclarationOptions(val includePrivate: Boolean = false)

    /**
     * One string per declaration, filtered by [options].
     */
    suspend fun getDeclarations(path: Path, options: DeclarationOptions): List<String>
}
