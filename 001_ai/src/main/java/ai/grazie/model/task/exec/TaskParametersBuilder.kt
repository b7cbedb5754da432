/*
 * Collects descriptor-encoded values by key and wraps them as Default task parameters.
 */
package ai.grazie.model.task.exec

import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes

class TaskParametersBuilder {
    private val attributes = HashMap<Attributes.Key, Attributes.Value>()

    fun <T> add(descriptor: AttributeDescriptor<*, *, T>, value: T) {
        // A null encoding is skipped, while a repeated key overwrites the earlier entry.
        attributes[descriptor.key()] = descriptor.value(value) ?: return
    }

    internal fun build() = TaskParameters.Default(Attributes(attributes))
}
