/*
 * Checks how CompletionTextSplitter.split divides text: the second part is the last word with its
 * leading space, or else the trailing whitespace, and an empty text gives
 * CompletionTextSplit.empty.
 */
package ai.grazie.nlc

import kotlin.test.Test
import kotlin.test.assertEquals

class CompletionTextSplitterTest {
    @Test
    fun `the prefix is the last word with its leading space, or the trailing whitespace`() {
        assertEquals(CompletionTextSplit("go", " ho"), CompletionTextSplitter.split("go ho"))
        assertEquals(CompletionTextSplit("hi", "  "), CompletionTextSplitter.split("hi  "))
        // With no space, the whole word becomes the second part and the first part is empty.
        assertEquals(CompletionTextSplit("", "word"), CompletionTextSplitter.split("word"))
        assertEquals(CompletionTextSplit.empty, CompletionTextSplitter.split(""))
    }
}
