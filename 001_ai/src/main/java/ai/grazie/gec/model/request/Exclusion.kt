/*
 * Models a serializable text exclusion as an offset plus a kind. Only the Unknown kind marks it as
 * unknown. Each kind is serialized through its enum name.
 */
package ai.grazie.gec.model.request

import ai.grazie.text.exclusions.IExclusion
import ai.grazie.utils.EnumValueClassSerializer
import kotlinx.serialization.Serializable

@Serializable
data class Exclusion(
        override val offset: Int,
        val kind: Kind
) : IExclusion {
    override val isUnknown: Boolean get() = (kind == Kind.Unknown)
    override fun withOffset(offset: Int): Exclusion = copy(offset = offset)
    /**
     * Casts the inherited result back to Exclusion and keeps a null result.
     */
    override fun restrictToRange(start: Int, end: Int): Exclusion? = super.restrictToRange(start, end) as Exclusion?

    @Serializable(with = Kind.Serializer::class)
    enum class Kind {
        Unknown,
        Markup,
        ;

        // Writes each kind as its name and parses it back with valueOf, so renaming a constant
        // changes the serialized form.
        object Serializer : EnumValueClassSerializer<Kind>("Exclusion", values(), { valueOf(it) }, { it.name })
    }
}
