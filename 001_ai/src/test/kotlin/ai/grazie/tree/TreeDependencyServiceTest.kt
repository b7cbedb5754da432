/*
 * Checks that SuspendableTreeDependencyService.of turns a many-sentence service into a
 * one-sentence one. Each parse is sent as a batch to the wrapped service along with the fixed
 * language, and the result must hold exactly one tree.
 */
package ai.grazie.tree

import ai.grazie.nlp.langs.Language
import ai.grazie.tree.model.SentenceWithTreeDependencies
import ai.grazie.tree.suspendable.SuspendableMultiTreeDependencyService
import ai.grazie.tree.suspendable.SuspendableTreeDependencyService
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.test.runTest

class TreeDependencyServiceTest {
    @Test
    fun `a one-language service hands batches on with its language and wants one tree a sentence`() = runTest {
        val asked = mutableListOf<Language>()
        // The fake records every language it is asked for, and it returns one tree for each
        // "|"-separated piece, so a test can force several trees out of one sentence.
        val multi = object : SuspendableMultiTreeDependencyService {
            override suspend fun parse(sentences: List<String>, language: Language): List<SentenceWithTreeDependencies> {
                asked += language
                return sentences.flatMap { s -> s.split("|").map { SentenceWithTreeDependencies(it, emptyArray()) } }
            }
        }
        val service = SuspendableTreeDependencyService.of(Language("de"), multi)
        assertEquals(SentenceWithTreeDependencies("Hallo", emptyArray()), service.parse("Hallo"))
        // Two trees come back for one sentence, so the wrapper throws.
        assertFailsWith<IllegalArgumentException> { service.parse("a|b") }
        // The failing call was still passed to the wrapped service with German, so the language
        // goes out before the count is checked.
        assertEquals(listOf(Language("de"), Language("de")), asked)
    }
}
