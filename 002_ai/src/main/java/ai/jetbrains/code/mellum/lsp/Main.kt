/*
 * Starts the language server over a local TCP socket when a --socket=<port> argument is given, or
 * over standard input and output otherwise, and blocks until the connection ends.
 */
package ai.jetbrains.code.mellum.lsp

import ai.jetbrains.code.mellum.lsp.server.MellumLanguageServer
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import org.eclipse.lsp4j.launch.LSPLauncher
import org.eclipse.lsp4j.services.LanguageClient

private fun getStreams(args: Array<String>): Pair<InputStream, OutputStream> {
    val prefix = "--socket="
    // The first argument with the prefix wins, so "--socket=5007" yields port 5007; a non-numeric
    // value makes toInt throw NumberFormatException.
    val socketArg = args.firstOrNull { it.startsWith(prefix) }?.substringAfter(prefix)?.toInt()

    return if (socketArg != null) {
        val socket = Socket("localhost", socketArg)
        socket.getInputStream() to socket.getOutputStream()
    } else {
        System.`in` to System.out
    }
}


fun main(args: Array<String>) {
    val mainLanguageServer = MellumLanguageServer()
    val launcher = mainLanguageServer.run {
        val (`in`, out) = getStreams(args)
        LSPLauncher.createServerLauncher(this, `in`, out)
    }

    val client = launcher.remoteProxy as LanguageClient

    mainLanguageServer.connect(client)
    launcher.startListening().get()
}
