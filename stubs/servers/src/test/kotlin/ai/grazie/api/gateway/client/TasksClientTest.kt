package ai.grazie.api.gateway.client

import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.gen.tasks.code.fastApply.FastApplyTaskDescriptor
import ai.grazie.gen.tasks.code.fastApply.FastApplyTaskParams
import ai.grazie.gen.tasks.text.translate.TextTranslateTaskDescriptor
import ai.grazie.gen.tasks.text.translate.TextTranslateTaskParams
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.task.data.v3.TaskStreamFinishMetaData
import ai.grazie.model.task.data.v3.TaskStreamText
import ai.grazie.model.task.id.TaskTag
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import stubs.servers.GatewayStandIn
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs

class TasksClientTest {
    private val gateway = GatewayStandIn()
    private val tasks = SuspendableAPIGatewayClient(gateway.url, GrazieKtorHTTPClient.Client.default).tasks()

    @AfterTest
    fun stop() = gateway.close()

    @Test
    fun `descriptors build call data under the params' serial names`() {
        val call = FastApplyTaskDescriptor.createCallData(FastApplyTaskParams("val a = 1", "val a = 2"))
        assertEquals("fast-apply", call.name.name)
        assertEquals(setOf("original_code", "update_snippet"), call.data.keys)
        assertEquals(JsonPrimitive("val a = 2"), call.data["update_snippet"])
    }

    @Test
    fun `a task streams its text and the roster lists it`() = runBlocking<Unit> {
        val call = TextTranslateTaskDescriptor.createCallData(TextTranslateTaskParams("Hallo Welt", "en"))
        val frames = tasks.execute(call, TaskTag("default")).toList()
        assertEquals("text-translate: Hallo Welt, en", frames.filterIsInstance<TaskStreamText>().joinToString("") { it.content })
        assertIs<TaskStreamFinishMetaData>(frames.last())
        assertEquals(setOf("text-translate:default"), tasks.roster().ids.map { it.toString() }.toSet())
        assertFailsWith<ContinuousSSEException.Error> {
            tasks.execute(TextTranslateTaskDescriptor.createCallData(TextTranslateTaskParams("[error]", "en"))).toList()
        }
    }
}
