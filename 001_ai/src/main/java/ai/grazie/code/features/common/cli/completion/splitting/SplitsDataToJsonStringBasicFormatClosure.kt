package ai.grazie.code.features.common.cli.completion.splitting

import kotlinx.serialization.json.JsonBuilder

/** The JSON format of split lines: one line each, defaults written. */
object SplitsDataToJsonStringBasicFormatClosure : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        // Writing defaults keeps every field in each line, so a reader needs no knowledge of the
        // default values.
        builder.encodeDefaults = true
        // With pretty printing off, each split stays on a single line.
        builder.prettyPrint = false
    }
}
