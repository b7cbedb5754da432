package ai.grazie.code.features.javascript.completion.context.providers

import ai.grazie.code.features.javascript.completion.context.providers.api.DataURI
import ai.grazie.code.features.javascript.completion.context.providers.api.Either
import ai.grazie.code.features.javascript.completion.context.providers.api.JavaScriptImportMetadata
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/** A name an import binds: the module's symbol and the local alias, if any. */
internal data class ImportedSymbol(val name: String, val alias: String?)

/** The binding side (null for a bare call) and the call of an import statement. */
internal data class AssignmentComponents(val reference: SyntaxNode?, val importCall: SyntaxNode)

/** Reads what an import names and its options (through [OptionsExtractor]). */
internal class MetadataExtractor {
    private val options = OptionsExtractor()

    fun extract(module: String): JavaScriptImportMetadata = JavaScriptImportMetadata(resource(module))

    fun extractFromWithClause(withClause: SyntaxNode?, module: String): JavaScriptImportMetadata =
        JavaScriptImportMetadata(resource(module), withClause?.let { options.extractFromWithClause(it) })

    fun extractFromImportCall(importCall: SyntaxNode, module: String): JavaScriptImportMetadata =
        JavaScriptImportMetadata(resource(module), options.extractFromImportCall(importCall))

    /** `data:[<type>/<subtype>][;<key>=<value>]*[;base64],<data>` is a data URI; anything else a module path or URL. */
    private fun resource(module: String): Either<String, DataURI> {
        // Without a comma there is no data part, so even "data:abc" is kept as a plain module
        // path.
        if (!module.startsWith("data:") || ',' !in module) return Either.Left(module)
        // The header ends at the first comma. Later commas belong to the data, e.g. "data:,a,b"
        // has data "a,b".
        val header = module.substring("data:".length, module.indexOf(','))
        val parts = header.split(';')
        // Base64 counts only as the last header part. A media type is still read when the whole
        // header is "base64".
        val base64 = parts.last() == "base64"
        // A missing or malformed type falls back to text/plain, e.g. "data:,x" or "data:a/b/c,x".
        val (type, subtype) = parts.first().split('/').takeIf { it.size == 2 } ?: listOf("text", "plain")
        // Parameters are the parts after the first one that contain '='. The "base64" flag has
        // none, so it is dropped. For a repeated key, the last value wins.
        val parameters = parts.drop(1).filter { '=' in it }.associate { it.substringBefore('=') to it.substringAfter('=') }
        // Example: "data:application/json;charset=utf-8,{}" gives application/json,
        // {charset=utf-8}, base64 false and data "{}". The data is kept undecoded.
        return Either.Right(DataURI(DataURI.MediaType(type, subtype, parameters), base64, module.substringAfter(',')))
    }
}
