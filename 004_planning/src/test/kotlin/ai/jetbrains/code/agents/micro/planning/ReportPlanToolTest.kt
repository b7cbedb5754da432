/*
 * Registers ReportPlanTool in a Koog ToolRegistry and checks its required parameters and order. It
 * then decodes a two-step plan from JSON, runs the tool, and checks the plan's Markdown rendering.
 */
package ai.jetbrains.code.agents.micro.planning

import ai.koog.agents.core.tools.ToolRegistry
import ai.koog.agents.core.tools.annotations.InternalAgentToolsApi
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ReportPlanToolTest {
    @OptIn(InternalAgentToolsApi::class)
    @Test
    fun `the plan an LLM reports through the registry renders as markdown`() = runBlocking<Unit> {
        val registry = ToolRegistry { tool(ReportPlanTool) }
        val tool = registry.getTool("report_plan")
        assertEquals(listOf("general_task_description", "steps", "next_step"), tool.descriptor.requiredParameters.map { it.name })
        val args = tool.decodeArgs(Json.parseToJsonElement(
            """{"general_task_description":"Fix the login","steps":[{"id":"s1","description":"Find the bug","done":true},""" +
                """{"id":"s2","description":"Patch it","done":false}],"next_step":"s2"}"""
        ).jsonObject) as ReportPlanTool.Args
        // The tool returns an empty string to the model; the plan is read from the decoded
        // arguments through markdown().
        assertEquals("", tool.executeUnsafe(args))
        val markdown = args.markdown()
        assertTrue("**Task**: Fix the login" in markdown, markdown)
        // A done step ends with ✔ and an open one has no mark. The appended "\n" lets "- Patch
        // it\n" match even when that step is the last line.
        assertTrue("- Find the bug ✔" in markdown && "- Patch it\n" in markdown + "\n", markdown)
        assertTrue("**Next step**: s2" in markdown, markdown)
    }
}
