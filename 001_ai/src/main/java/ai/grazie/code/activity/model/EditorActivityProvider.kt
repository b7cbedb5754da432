package ai.grazie.code.activity.model

/** Tells what the user did in the editor. */
interface EditorActivityProvider<Path> {
    /** The files the user worked in lately, the latest first. */
    suspend fun recentFiles(): List<Path>
}
