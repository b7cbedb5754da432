package ai.jetbrains.code.prompt

/**
 * Builds text-only prompt content with a [TextContentBuilder].
 */
public fun text(block: TextContentBuilder.() -> Unit): String {
    val builder = TextContentBuilder()
    // The block runs once against a fresh builder, so each call to text starts from empty content
    // and returns only what this block appended.
    builder.block()
    return builder.build()
}
