/*
 * Returns a new enum serializer for Message.Role, built from its serial name and every declared
 * value.
 */
package ai.jetbrains.code.prompt.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.createSimpleEnumSerializer

internal object MessageRoleCompanionClosure : () -> KSerializer<*> {
    override fun invoke() = createSimpleEnumSerializer<Message.Role>("ai.jetbrains.code.prompt.message.Message.Role", Message.Role.values())
}
