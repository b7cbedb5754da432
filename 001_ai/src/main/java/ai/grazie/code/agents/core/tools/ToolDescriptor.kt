package ai.grazie.code.agents.core.tools

/** A tool an agent may call: its name, what it does and its parameters. */
data class ToolDescriptor(
    val name: String,
    val description: String,
    val requiredParameters: List<ToolParameterDescriptor> = emptyList(),
    val optionalParameters: List<ToolParameterDescriptor> = emptyList(),
)

/**
 * One parameter of a tool: its name, what it means and its type.
 */
data class ToolParameterDescriptor(val name: String, val description: String, val type: ToolParameterType)

/** The type of a tool parameter. */
sealed class ToolParameterType {
    data object String : ToolParameterType()
    data object Integer : ToolParameterType()
    data object Float : ToolParameterType()
    data object Boolean : ToolParameterType()
    /**
     * Inside this class, List and String name the nested types, so the collection types here are
     * written in full.
     */
    data class Enum(val entries: kotlin.collections.List<kotlin.String>) : ToolParameterType()
    data class List(val itemsType: ToolParameterType) : ToolParameterType()
}

/** A tool's arguments or inputs failed validation. */
class ToolValidationException(message: String) : IllegalArgumentException(message)

/** This value, or [ToolValidationException] with [message] where it is null. */
inline fun <T : Any> T?.validateNotNull(message: () -> String): T = this ?: throw ToolValidationException(message())
