package ai.jetbrains.code.agents.micro.planning

import ai.koog.agents.core.tools.Tool
import ai.koog.agents.core.tools.annotations.LLMDescription
import ai.koog.prompt.markdown.markdown
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer

/**
 * A tool that reports an execution plan devised by the agent for solving a given task.
 */
object ReportPlanTool : Tool<ReportPlanTool.Args, String>(
    argsSerializer = Args.serializer(),
    resultSerializer = serializer<String>(),
    name = "report_plan",
    description = """
        Reports an execution plan that the agent has devised to solve a given task. This tool is used to document and track the strategy for completing complex tasks.

        This tool should be used when:
        - A new plan has been created for solving a task
        - The progress of an existing plan needs to be updated
        - A plan needs to be reviewed or communicated

        The tool will not:
        - Execute any of the planned steps
        - Modify the plan structure
        - Validate the feasibility of steps
    """.trimIndent()
) {
    /**
     * Arguments of the tool: the plan being reported.
     *
     * @property generalTaskDescription The description of the task for which the plan is being created.
     * @property steps A list of steps to be executed as part of the plan.
     * @property nextStep The ID of the next step to be executed in the plan.
     */
    @Serializable
    data class Args(
        @property:SerialName("general_task_description")
        @property:LLMDescription("A clear, concise summary of the overall task being planned. Must be expressed as a single sentence that captures the main goal.")
        override val generalTaskDescription: String,

        @property:LLMDescription("An ordered list of steps that comprise the execution plan. Each step represents a discrete action or milestone. Maximum of 7 steps allowed to ensure plan remains focused and manageable.")
        override val steps: List<ReportPlanStep>,

        @property:SerialName("next_step")
        @property:LLMDescription("Identifies the immediate next action to be taken in the plan execution. Must reference an existing step ID from the plan.")
        override val nextStep: String
    ): Plan {
        /**
         * Returns markdown representation of the plan.
         */
        fun markdown(): String = markdown {
            line {
                // The description is written as given, so an empty or multi-sentence summary still
                // produces a "Task: " line.
                bold("Task"); text(": "); text(generalTaskDescription)
            }

            // An empty steps list yields an empty bulleted block, leaving only the task and
            // next-step lines.
            bulleted {
                // Steps are rendered in list order and nothing here enforces the seven-step limit,
                // unique IDs or that nextStep matches a step ID; those rules reach the model only
                // through the descriptions.
                steps.forEach { step ->
                    item { +(step.description + (if (step.done) " ✔" else "")) }
                }
            }

            // nextStep is printed as the raw ID string, not resolved to its step's description, so
            // an ID that names no step is shown unchanged.
            line {
                bold("Next step"); text(": "); text(nextStep)
            }
        }
    }

    /**
     * A step in the plan.
     *
     * @property id The ID of the step.
     * @property description The description of the step.
     * @property done The status of the step.
     */
    @Serializable
    data class ReportPlanStep(
        @property:LLMDescription("Unique identifier for the step. Use a consistent format like 'step1', 'step2' or meaningful identifiers like 'setup_oauth', 'update_config'. Must be unique within the plan.")
        override val id: String,

        @property:LLMDescription("Clear description of what needs to be done in this step. Must be a single, specific sentence describing an actionable task. Example: \"Update the authentication controller to handle OAuth 2.0 token validation.\"")
        override val description: String,

        @property:LLMDescription("Boolean flag indicating step completion status. Set to true only when the step has been fully completed and verified. Default value is false for new steps.")
        override val done: Boolean
    ) : PlanStep

    /**
     * Returns an empty string for every call: the plan itself is carried by the arguments, so
     * callers read it from Args (for example via markdown()) rather than from the result.
     */
    override suspend fun execute(args: Args): String = ""
}
