/*
 * Builds calls for a task that turns a natural-language request into a terminal command. The
 * default method packs device, terminal, history and request values into one TaskCall. It keys
 * each value by an attribute descriptor from Schema and addresses the call by the task name tagged
 * with Default's tag. Schema.all lists the same four descriptors that default fills.
 */
package ai.grazie.model.task.library.terminal

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor
import ai.grazie.model.task.library.terminal.attributes.DeviceMetadataAttr
import ai.grazie.model.task.library.terminal.attributes.TerminalHistoryAttr
import ai.grazie.model.task.library.terminal.attributes.TerminalMetadataAttr
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes

/**
 * Given information about the device, the terminal session and its history as well as a natural language request,
 * turns the request into a command to be executed on the terminal.
 */
@Deprecated("Replace with V2 task descriptor")
public object TerminalTextToCommandTask : TaskNameDescriptor {
    /**
     * Base task name that default combines with a tag to address the call.
     */
    override val name: TaskName = TaskName("terminal-text-to-command")

    public fun default(
        device: DeviceMetadata,
        terminal: TerminalMetadata,
        history: TerminalHistory,
        request: String
    ): TaskCall {
        // Each value goes under its Schema descriptor, so these keys match the entries in
        // Schema.all.
        return TaskCall(name.tag(Default.tag), TaskParameters.build {
            add(Schema.device, device)
            add(Schema.terminal, terminal)
            add(Schema.history, history)
            add(Schema.request, request)
        })
    }

    public object Schema : TaskSchemaDescriptor {
        public val device: DeviceMetadataAttr = DeviceMetadataAttr("device")
        public val terminal: TerminalMetadataAttr = TerminalMetadataAttr("terminal")
        public val history: TerminalHistoryAttr = TerminalHistoryAttr("history")
        public val request: AttributeDescriptor.Text = AttributeDescriptor.Text("request")

        /**
         * Holds exactly the four descriptors that default writes.
         */
        override val all: List<AttributeDescriptor<out Attributes.Key, out Attributes.Value, out Any>> = listOf(
            device,
            terminal,
            history,
            request
        )
    }

    public object Default : TaskTagDescriptor.Stable {
        /**
         * The stable tag that default appends to name.
         */
        override val tag: TaskTag = TaskTag("llm-default")
    }
}
