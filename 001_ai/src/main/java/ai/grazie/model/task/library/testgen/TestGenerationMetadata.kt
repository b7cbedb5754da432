package ai.grazie.model.task.library.testgen

import kotlinx.serialization.Serializable

/** What tests are generated for: the element (its name and source code) in [language], and the frameworks to use. */
@Serializable
public data class TestGenerationContextMetadata(
    val language: String,
    val elementName: String,
    val elementSourceCode: String,
    val testingFramework: String? = null,
    val mockingFramework: String? = null,
)

/** A test suite generated before, which the new one continues. */
@Serializable
public data class TestSuiteMetadata(val sourceCode: String)
