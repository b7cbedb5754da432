package ai.grazie.code.features.javascript.completion.context.providers.api

/** One of two kinds of value. */
sealed class Either<out L, out R> {
    /**
     * `Nothing` on the unused side lets a Left<String> stand for any Either<String, R>, e.g.
     * Either<String, DataURI>.
     */
    data class Left<out L>(val value: L) : Either<L, Nothing>()
    data class Right<out R>(val value: R) : Either<Nothing, R>()
}

/** Import options (`with { type: "json" }`, `import(x, { with: {...} })`): a string or nested options by key. */
data class Options(val entries: Map<String, Either<Options, String>>)

/** What an import names: a module path or URL, or a data URI, and its options. */
data class JavaScriptImportMetadata(val resource: Either<String, DataURI>, val options: Options? = null)
