/*
 * Declares a top-level constant naming the default Ollama model identifier.
 */
package ai.jetbrains.code.mellum.sdk.ollama

const val DEFAULT_OLLAMA_MODEL_ID: String = "JetBrains/Mellum-4b-sft-all"
