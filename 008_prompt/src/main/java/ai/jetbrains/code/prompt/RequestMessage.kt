/*
 * Sealed marker for messages sent to the model; its implementations must live in this package and
 * module.
 */
package ai.jetbrains.code.prompt

sealed interface RequestMessage : Message
