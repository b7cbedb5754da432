/*
 * Holds one string key and its string value, serializable with kotlinx.serialization under the
 * property names key and value.
 */
package ai.grazie.gen.tasks.code.pycharm.generateJupyter

import kotlinx.serialization.Serializable

@Serializable
data class Variable(val key: String, val value: String)
