/*
 * A serializable record of one imported name and its alias, which is null when there is none.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import kotlinx.serialization.Serializable

@Serializable
data class ImportItem(val name: String, val alias: String?)
