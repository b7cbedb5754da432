/*
 * Sealed marker for messages produced by the model, with the same package and module limit.
 */
package ai.jetbrains.code.prompt

sealed interface ResponseMessage : Message
