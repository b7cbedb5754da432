// Starts the stand-in servers for manual runs: the LLM gateway and the Ollama-compatible server.
package stubs.servers

/**
 * `--gateway-port=N` (default 8085) and `--ollama-port=N` (default 11434, the port the completion
 * language server asks by default). Runs until stopped.
 */
fun main(args: Array<String>) {
    fun option(name: String, default: Int) = args.firstOrNull { it.startsWith("--$name=") }?.substringAfter('=')?.toInt() ?: default
    val gateway = GatewayStandIn(option("gateway-port", 8085))
    val ollama = OllamaStandIn(option("ollama-port", 11434))
    System.err.println("Gateway stand-in at ${gateway.url} (configuration: ${gateway.url}${GatewayStandIn.CONFIG_PATH})")
    System.err.println("Ollama-compatible stand-in at ${ollama.url}")
    Thread.currentThread().join()
}
