/*
 * Lists the four roles a Message reports through its role property.
 */
package ai.jetbrains.code.prompt

public enum class MessageRole {
    System, User, Assistant, Tool
}
