package ai.grazie.model.task.library.terminal

import kotlinx.serialization.Serializable

/**
 * Metadata about active terminal session [TerminalMetadataAttr].
 */
@Serializable
public class TerminalMetadata(
    /**
     * Name of the active shell.
     */
    public val shell: String?,
    /**
     * OS path for the active terminal session.
     */
    public val path: String,
    /**
     * User name in context of the active terminal session.
     */
    public val user: String,
    /**
     * User home directory in context of the active terminal session.
     */
    public val userhome: String,
) {
    /**
     * Empty companion object, kept so that extension functions can be declared on
     * TerminalMetadata.Companion; shell is the only nullable field.
     */
    public companion object
}
