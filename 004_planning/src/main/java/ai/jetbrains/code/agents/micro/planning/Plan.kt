package ai.jetbrains.code.agents.micro.planning

/** A plan an agent made for a task: its steps and the one to do next. */
interface Plan {
    val generalTaskDescription: String
    val steps: List<PlanStep>
    /**
     * A plain string, such as a step's id, and nothing checks it against the ids in [steps].
     */
    val nextStep: String
}

/** One step of a [Plan]. */
interface PlanStep {
    val id: String
    val description: String
    val done: Boolean
}
