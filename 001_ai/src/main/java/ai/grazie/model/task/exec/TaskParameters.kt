/*
 * Wraps an Attributes collection as task parameters and serializes it as that bare collection.
 * Deserialization always yields the Default subclass, so decodingAs lets callers rebuild a
 * specific subclass from the decoded attributes. The build helper and TaskParametersBuilder offer
 * another way to get a Default instance.
 */
package ai.grazie.model.task.exec

import ai.grazie.utils.attributes.Attributes

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Deprecated("Use DataHolder instead", ReplaceWith("DataHolder"))
@Serializable(TaskParameters.Serializer::class)
abstract class TaskParameters {
    abstract val attributes: Attributes

    val keys: Array<out Attributes.Key>
        get() = attributes.keys

    /**
     * Returns the display text of the first key whose fqdn matches. Returns null when no key
     * matches or no value is stored for that key.
     */
    fun display(fqdn: String): String? = keys.firstOrNull { it.fqdn == fqdn }?.let { attributes[it]?.display }

    /**
     * Defaults are the left operand of the merge and this instance's attributes the right one.
     */
    fun withDefaults(defaults: TaskParameters): TaskParameters = Default(defaults.attributes + attributes)

    class Default(override val attributes: Attributes) : TaskParameters() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Requiring the exact same class keeps equality symmetric with any subclass of
            // Default.
            if (javaClass != other?.javaClass) return false
            return attributes == (other as Default).attributes
        }

        override fun hashCode(): Int {
            return attributes.hashCode()
        }
    }

    object Serializer : KSerializer<TaskParameters> {
        override val descriptor: SerialDescriptor
            get() = SerialDescriptor("TaskParameters", Attributes.serializer().descriptor)

        override fun serialize(encoder: Encoder, value: TaskParameters) =
            encoder.encodeSerializableValue(Attributes.serializer(), value.attributes)

        /**
         * Always produces Default, whatever concrete subclass was serialized.
         */
        override fun deserialize(decoder: Decoder): TaskParameters =
            Default(decoder.decodeSerializableValue(Attributes.serializer()))

        /** Writes a [T] as this serializer does and [read]s the decoded attributes back into a [T]. */
        fun <T : TaskParameters> decodingAs(read: (Attributes) -> T): KSerializer<T> = object : KSerializer<T> {
            override val descriptor: SerialDescriptor get() = Serializer.descriptor
            override fun serialize(encoder: Encoder, value: T) = Serializer.serialize(encoder, value)
            override fun deserialize(decoder: Decoder): T = read(Serializer.deserialize(decoder).attributes)
        }
    }

    companion object {
        fun build(builder: TaskParametersBuilder.() -> Unit): TaskParameters = TaskParametersBuilder().apply(builder).build()
    }
}
