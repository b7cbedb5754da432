/*
 * Builds, on each call, a kotlinx enum serializer for UseControlModel, cast to KSerializer<Any>.
 */
package ai.grazie.gen.tasks.code.complete.mellum

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.createAnnotatedEnumSerializer

internal object UseControlModelSerializerProvider : Function0<KSerializer<*>> {
    override fun invoke(): KSerializer<Any> {
        // Serial names pair with values() by position, so the enum order must stay ON, OFF,
        // SILENT; the three null slots give no entry extra annotations.
        return createAnnotatedEnumSerializer(
            "ai.grazie.gen.tasks.code.complete.mellum.CodeCompleteMellumTaskParams.UseControlModel",
            CodeCompleteMellumTaskParams.UseControlModel.values(),
            arrayOf(
                "ON",
                "OFF",
                "SILENT"
            ),
            arrayOfNulls<Array<Annotation>>(3),
            null
        ) as KSerializer<Any>
    }
}
