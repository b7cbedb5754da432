package ai.grazie.model.task.annotation

/** A task whose parameters or answers may still change. */
@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalTask
