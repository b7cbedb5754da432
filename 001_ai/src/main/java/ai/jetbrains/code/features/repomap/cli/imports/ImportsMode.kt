/*
 * Lists two import handling modes, visible only within this module.
 */
package ai.jetbrains.code.features.repomap.cli.imports

internal enum class ImportsMode { Search, SymbolIndex }
