// Starts the stand-in servers for manual runs: the LLM gateway, the Ollama-compatible server and the
// usage-statistics server.
package stubs.servers

/**
 * `--gateway-port=N` (default 8085), `--ollama-port=N` (default 11434, the port the completion
 * language server asks by default) and `--fus-port=N` (default 8086). Runs until stopped.
 */
fun main(args: Array<String>) {
    fun option(name: String, default: Int) = args.firstOrNull { it.startsWith("--$name=") }?.substringAfter('=')?.toInt() ?: default
    val gateway = GatewayStandIn(option("gateway-port", 8085))
    val ollama = OllamaStandIn(option("ollama-port", 11434))
    val fus = FusStandIn(option("fus-port", 8086))
    System.err.println("Gateway stand-in at ${gateway.url} (configuration: ${gateway.url}${GatewayStandIn.CONFIG_PATH})")
    System.err.println("Ollama-compatible stand-in at ${ollama.url}")
    System.err.println("Usage-statistics stand-in at ${fus.url} (configuration: ${fus.url}${FusStandIn.CONFIG_PATH})")
    Thread.currentThread().join()
}
