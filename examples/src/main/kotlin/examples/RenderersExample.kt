// Example: prompt renderers (a tool as Markdown, a file tree as XML) and a chat with the
// Ollama-compatible stand-in.
package examples

import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.prompt.markdown.markdown
import ai.grazie.code.prompt.xml.xml
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.prompt.entry
import ai.jetbrains.code.prompt.concepts.tool.prompt.tool
import ai.jetbrains.code.prompt.executor.ollama.client.OllamaClient
import ai.jetbrains.code.prompt.executor.ollama.client.OllamaCustomModelConverters
import ai.jetbrains.code.prompt.executor.ollama.client.dto.OllamaChatMessageDTO
import ai.jetbrains.code.prompt.executor.ollama.client.dto.OllamaChatRequestDTO
import kotlinx.coroutines.runBlocking
import stubs.servers.OllamaStandIn
import kotlin.io.path.Path

fun main(args: Array<String>) = runBlocking {
    val search = ToolDescriptor("search", "Finds files by name.", listOf(ToolParameterDescriptor("query", "the name", ToolParameterType.String)))
    // The tool renderer writes the descriptor into a Markdown builder, which is printed as text.
    println(markdown { tool(search) })

    val file = Path(args.firstOrNull() ?: "README.md")
    // A relative path resolves against the working directory, and topLines = 3 is passed to
    // ofTextFile along with the read-only file system.
    val entry = FileSystemEntry.ofTextFile(file, JVMFileSystemProvider.ReadOnly, topLines = 3)
    println(xml { entry(entry) })

    // use closes the server once the chat is printed, and also on failure.
    OllamaStandIn().use { server ->
        val response = OllamaClient(server.url).chat(OllamaChatRequestDTO("qwq", listOf(OllamaChatMessageDTO("user", "Summarize ${file.fileName}"))))
        // qwq drops a leading think block, so "<think>pondering</think>\n answer" becomes
        // "answer", while text without a block is unchanged.
        println("ollama: " + OllamaCustomModelConverters.qwq(response.message.content))
    }
}
