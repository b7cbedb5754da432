/*
 * Enum pairing each of two options with a fixed, hyphenated, lowercase string value.
 */
package ai.grazie.code.indexing.model.search

enum class ExpansionConfig(val value: String) {
    HYDE_DECOMPOSE("hyde-decompose"),

    REFINE_EXPANSION("refine-expansion")
}
