// Example: the agent tools on Koog 0.6.4 in one Koog tool registry: the planning tool `report_plan` and the
// three repo-map tools over a project directory, each called once with arguments from the command line.
package examples

import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.jetbrains.code.agents.micro.planning.ReportPlanTool
import ai.jetbrains.code.features.repomap.cli.references.createEmptyIndexAndRepoMapOnAllReferences
import ai.jetbrains.code.features.repomap.tools.RepoMapTools
import ai.jetbrains.code.features.repomap.tools.RepoMapTools.relatedFiles
import ai.jetbrains.code.features.repomap.tools.RepoMapTools.relevantFiles
import ai.jetbrains.code.features.repomap.tools.RepoMapTools.symbolDefinitions
import ai.koog.agents.core.tools.ToolRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.Path
import kotlin.io.path.isRegularFile
import kotlin.time.Duration.Companion.minutes
import ai.koog.rag.base.files.JVMFileSystemProvider as KoogFileSystem

/** `<project> <query> <symbol> <file> <step>...`: the plan's steps, the first one next. */
@Suppress("UNCHECKED_CAST")
fun main(args: Array<String>) = runBlocking {
    // Four fixed arguments plus at least one plan step are needed, and fewer throw
    // IllegalArgumentException with the usage text.
    require(args.size >= 5) { "usage: <project> <query for relevant files> <symbol name> <file for related files> <plan step>..." }
    // toRealPath throws if the directory is missing, and gives an absolute path with symbolic
    // links resolved.
    val root = Path(args[0]).toRealPath()
    // A scope of its own for the work started by the repo map, so it can be cancelled below
    // without cancelling runBlocking.
    val workers = CoroutineScope(Dispatchers.Default + Job())
    val (index, map) = createEmptyIndexAndRepoMapOnAllReferences(JVMWorkspaceProvider(setOf(root)), workers)
    // The steps run in this order: the index is built, then each file is fed to the map, then the
    // map is awaited for up to five minutes.
    index.build(root)
    // use closes the walk's stream after toList has copied the paths, and directories are left
    // out.
    for (file in Files.walk(root).use { files -> files.filter { it.isRegularFile() }.toList() }) map.processFile(file)
    map.waitForAllFilesToBeProcessed(5.minutes)
    // Cancelled once processing is over, which ends any work still running in the scope.
    workers.cancel()

    val fs = KoogFileSystem.ReadOnly
    val registry = ToolRegistry {
        tool(ReportPlanTool)
        relevantFiles(root, map, fs)
        symbolDefinitions(root, map, fs)
        relatedFiles(root, map, fs)
    }
    // Ids are numbered from 1: arguments p q s f x y give step1 "x" and step2 "y", and neither is
    // done.
    val steps = args.drop(4).mapIndexed { i, step -> ReportPlanTool.ReportPlanStep("step${i + 1}", step, done = false) }
    val plan = ReportPlanTool.Args("Explore ${root.fileName} for ${args[1]}", steps, "step1")
    // getTool looks each tool up by name, and the casts to generic tool types are unchecked, which
    // the @Suppress allows.
    println("report_plan: \"" + (registry.getTool("report_plan") as ReportPlanTool).execute(plan) + "\"\n" + plan.markdown())
    println("get_relevant_files:\n" + (registry.getTool("get_relevant_files") as RepoMapTools.GetRelevantFilesTool<Path>)
        .execute(RepoMapTools.GetRelevantFilesTool.Args(args[1], 5)))
    println("find_function_or_class_definitions:\n" + (registry.getTool("find_function_or_class_definitions") as RepoMapTools.FindSymbolDefinitionsTool<Path>)
        .execute(RepoMapTools.FindSymbolDefinitionsTool.Args(args[2])))
    println("find_related_files:\n" + (registry.getTool("find_related_files") as RepoMapTools.FindRelatedFilesTool<Path>)
        .execute(RepoMapTools.FindRelatedFilesTool.Args(root.resolve(args[3]).toString())))
}
