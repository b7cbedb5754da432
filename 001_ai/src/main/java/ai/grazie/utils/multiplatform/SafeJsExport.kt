package ai.grazie.utils.multiplatform

/** Marks a class as exported to other platforms; it has no effect on the JVM. */
@Target(AnnotationTarget.CLASS)
annotation class SafeJsExport
