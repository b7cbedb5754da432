/*
 * Declares a set of text features for strings and computes them on demand. The nested Features
 * object holds the declarations. computeFeatures pairs each declaration with a lambda that runs a
 * compute helper on the input string. featureDeclarations builds the declared list by reading
 * every property of Features through reflection and passing it to three extractors. So the
 * declared list follows Features on its own, while computeFeatures has to be edited by hand to
 * stay in step.
 */
package com.jetbrains.ml.tools.feature

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureDeclaration
import com.jetbrains.ml.api.feature.FeatureDeclarationsExtractor
import com.jetbrains.ml.api.feature.FeatureProvider
import com.jetbrains.ml.api.feature.FeatureSet
import kotlin.reflect.KClass
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.jvm.isAccessible

/**
 * A feature provider class that computes and provides text-related features for strings.
 */
object TextFeatures : FeatureProvider<String>() {

  /**
   * Every property here is picked up by reflection in featureDeclarations, so a new one is
   * declared automatically but yields no value until a matching addLazy line is added to
   * computeFeatures.
   */
  object Features {
    val LENGTH =
      FeatureDeclaration.int("length") { "number of characters in the text" }

    val NUM_WORDS =
      FeatureDeclaration.int("num_words") { "number of words in the text" }

    val AVG_WORD_LENGTH =
      FeatureDeclaration.double("avg_word_length") { "average length of a word in the text" }

    val NUM_SENTENCES =
      FeatureDeclaration.int("num_sentences") { "number of sentences in the text" }

    val MAX_WORD_LENGTH =
      FeatureDeclaration.int("max_word_length") { "length of the longest word in the text" }

    val MIN_WORD_LENGTH =
      FeatureDeclaration.int("min_word_length") { "length of the shortest word in the text" }

    val HAS_NUMBERS =
      FeatureDeclaration.boolean("has_numbers") { "whether the text contains digits" }

    val NUM_UNIQUE_WORDS =
      FeatureDeclaration.int("num_unique_words") { "number of distinct words in the text" }

    val TEXT_COMPLEXITY =
      FeatureDeclaration.double("text_complexity") { "complexity score of the text" }

    val HAS_SPECIAL_CHARACTERS =
      FeatureDeclaration.boolean("has_special_characters") { "whether the text contains special characters" }

    val VARIETY_SCORE =
      FeatureDeclaration.double("variety_score") { "variety score of the words in the text" }
  }

  /**
   * Each call passes requiredOutput, one declaration and a lambda over the same instance; the
   * order of these calls sets the order of the returned list.
   */
  override fun computeFeatures(instance: String, requiredOutput: FeatureSet): List<Feature> = buildList {
    addLazy(requiredOutput, Features.LENGTH) { computeLength(instance) }
    addLazy(requiredOutput, Features.NUM_WORDS) { computeNumWords(instance) }
    addLazy(requiredOutput, Features.AVG_WORD_LENGTH) { computeAvgWordLength(instance) }
    addLazy(requiredOutput, Features.NUM_SENTENCES) { computeNumSentences(instance) }
    addLazy(requiredOutput, Features.MAX_WORD_LENGTH) { computeMaxWordLength(instance) }
    addLazy(requiredOutput, Features.MIN_WORD_LENGTH) { computeMinWordLength(instance) }
    addLazy(requiredOutput, Features.HAS_NUMBERS) { computeHasNumbers(instance) }
    addLazy(requiredOutput, Features.NUM_UNIQUE_WORDS) { computeNumUniqueWords(instance) }
    addLazy(requiredOutput, Features.TEXT_COMPLEXITY) { computeTextComplexity(instance) }
    addLazy(requiredOutput, Features.HAS_SPECIAL_CHARACTERS) { computeHasSpecialCharacters(instance) }
    addLazy(requiredOutput, Features.VARIETY_SCORE) { computeVarietyScore(instance) }
  }

  /**
   * Built once, when the TextFeatures object is initialised, from the properties of Features
   * rather than from the calls in computeFeatures.
   */
  override val featureDeclarations: List<FeatureDeclaration<*>> = run {
    val extractors = listOf(
      FeatureDeclarationsExtractor.ofProperty,
      FeatureDeclarationsExtractor.ofIterable,
      FeatureDeclarationsExtractor.ofMapValues,
    )
    Features::class.declaredMemberProperties.flatMap { property ->
      property.isAccessible = true
      // Features is passed as the receiver because these are member properties of that object.
      val propertyValue = property.call(Features)

      val type = property.returnType.classifier
      when {
        // A classifier that is not a KClass, such as a type parameter, adds no declarations.
        type !is KClass<*> -> emptyList()
        else -> {
          val extractedDeclarationsByExtractor = extractors.associateWith { it.extract(type, propertyValue) }
          // An extractor counts as having worked only when it returns a non-null result.
          val workedExtractors = extractedDeclarationsByExtractor.entries.filter { it.value != null }
          when {
            workedExtractors.isEmpty() -> emptyList<FeatureDeclaration<*>>()
            // For example, if only ofProperty returns a list for LENGTH, that list is used; if two
            // extractors return lists, the property is rejected as ambiguous.
            workedExtractors.size == 1 -> requireNotNull(workedExtractors.first().value)
            else -> throw IllegalArgumentException("Ambiguous extraction of $property: $workedExtractors")
          }
        }
      }
    }
  }
}
