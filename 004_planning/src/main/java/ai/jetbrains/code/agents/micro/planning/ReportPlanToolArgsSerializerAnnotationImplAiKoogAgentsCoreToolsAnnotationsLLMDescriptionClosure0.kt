/*
 * Implements LLMDescription as an ordinary object holding one string, so the annotation can be
 * built at runtime and still compare, hash and print like a real annotation.
 */
package ai.jetbrains.code.agents.micro.planning

import ai.koog.agents.core.tools.annotations.LLMDescription

class ReportPlanToolArgsSerializerAnnotationImplAiKoogAgentsCoreToolsAnnotationsLLMDescriptionClosure0(
    private val value: String
) : LLMDescription {
    override fun value(): String = value
    override fun equals(other: Any?): Boolean {
        // Accepts any LLMDescription, so it can equal a real annotation with the same value.
        if (other !is LLMDescription) return false
        if (value() != other.value()) return false
        return true
    }

    /**
     * Follows the Annotation hashCode rule: 127 times the member name's hash, xor the value's
     * hash.
     */
    override fun hashCode(): Int = ("value".hashCode() * 127) xor value.hashCode()
    override fun toString(): String = "@ai.koog.agents.core.tools.annotations.LLMDescription(value=$value)"
    override fun annotationType(): Class<out Annotation> = LLMDescription::class.java
}
