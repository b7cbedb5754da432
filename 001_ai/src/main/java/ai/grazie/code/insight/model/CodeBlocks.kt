package ai.grazie.code.insight.model

/** The kinds of code blocks. */
enum class CodeBlockType { CLASS, FUNCTION }

/** A piece of a file's code and the offset where it starts. */
data class CodeElement(val code: String, val offset: Int) {
    val text: String get() = code
}

/**
 * A class or function of a file: its [declaration] (the header up to the body), the [body] after
 * [separator], its name ([identifier]) and documentation comment.
 */
data class CodeBlock(
    val blockType: CodeBlockType,
    val identifier: CodeElement?,
    val declaration: CodeElement,
    val separator: String,
    val body: CodeElement?,
    val docComment: CodeElement?,
) {
    /** The declaration and the body as one piece of code. */
    val sourceCode: CodeElement get() = CodeElement(declaration.code + (body?.let { separator + it.code } ?: ""), declaration.offset)
}

/** A code block with the code blocks declared in it, in source order. */
data class CodeBlockTree(val block: CodeBlock, val children: List<CodeBlockTree>)

/** The kinds of code blocks asked for. */
data class BlockTypeOptions(val supportedTypes: Set<CodeBlockType> = CodeBlockType.entries.toSet())

/** Finds the code blocks of files. */
interface CodeBlockProvider<Path> {
    suspend fun collectCodeBlockSequence(file: Path, typeOptions: BlockTypeOptions = BlockTypeOptions()): Sequence<CodeBlock>
}
