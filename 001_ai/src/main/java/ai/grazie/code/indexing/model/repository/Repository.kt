/*
 * Serializable record holding a string id, its RepositorySource and a list of alias strings.
 */
package ai.grazie.code.indexing.model.repository

import kotlinx.serialization.Serializable

@Serializable
data class Repository(val id: String, val source: RepositorySource, val aliases: List<String>) {}
