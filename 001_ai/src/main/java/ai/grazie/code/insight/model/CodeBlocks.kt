package ai.grazie.code.insight.model

/** The kinds of code blocks. */
enum class CodeBlockType { CLASS, FUNCTION }

/** A piece of a file's code and the offset where it starts. */
data class CodeElement(val code: String, val offset: Int) {
    val text: String get() = code
}

/**
 * A class or function of a file: its [declaration] (the header up to the body), the [body] after
 * the text [outerTypes] puts between them, its name ([identifier]) and documentation comment.
 */
class CodeBlock(
    type: CodeBlockType,
    val identifier: CodeElement?,
    val declaration: CodeElement,
    outerTypes: String?,
    val body: CodeElement?,
    docString: CodeElement?,
) {
    val blockType: CodeBlockType = type
    /**
     * A null [outerTypes] becomes an empty separator.
     */
    val separator: String = outerTypes ?: ""
    val docComment: CodeElement? = docString

    /** The declaration and the body as one piece of code. */
    val sourceCode: CodeElement get() = CodeElement(declaration.code + (body?.let { separator + it.code } ?: ""), declaration.offset)

    override fun equals(other: Any?): Boolean = other is CodeBlock && other.blockType == blockType && other.identifier == identifier &&
        other.declaration == declaration && other.separator == separator && other.body == body && other.docComment == docComment
    /**
     * Hashes only fields that equals also compares, so equal blocks always hash alike.
     */
    override fun hashCode(): Int = declaration.hashCode() * 31 + blockType.hashCode()
    override fun toString(): String = "CodeBlock($blockType, ${identifier?.code}, ${declaration.code})"
}

/** A code block with the code blocks declared in it, in source order. */
data class CodeBlockTree(val block: CodeBlock, val children: List<CodeBlockTree>)

/** The kinds of code blocks asked for. */
data class BlockTypeOptions(val supportedTypes: Set<CodeBlockType> = CodeBlockType.entries.toSet())

/** Finds the code blocks of files. */
interface CodeBlockProvider<Path> {
    /**
     * The default options ask for every block type.
     */
    suspend fun collectCodeBlockSequence(file: Path, typeOptions: BlockTypeOptions = BlockTypeOptions()): Sequence<CodeBlock>
}
