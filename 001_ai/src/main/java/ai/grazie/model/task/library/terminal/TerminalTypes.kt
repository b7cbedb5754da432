package ai.grazie.model.task.library.terminal

import kotlinx.serialization.Serializable

/** The machine a terminal runs on. */
@Serializable
public class DeviceMetadata(public val os: String, public val architecture: String)

/** The commands run in a terminal session so far, with their output, errors and exit codes. */
@Serializable
public class TerminalHistory(public val entries: List<Entry>) {
    /**
     * All four fields are required in the JSON; output and error are strings even when there is
     * nothing to show.
     */
    @Serializable
    public class Entry(public val command: String, public val output: String, public val error: String, public val code: Int)
}
