/*
 * Stops nested DSL lambdas from implicitly calling an outer builder's methods.
 */
package ai.jetbrains.code.prompt

@DslMarker
annotation class PromptDSL
