/*
 * Loads the parser message bundle once, on first use, and formats keys through BundleBase with a
 * null default. @PropertyKey ties each key argument to this bundle.
 */
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.BundleBase

import java.util.ResourceBundle

import kotlin.jvm.JvmStatic

import org.jetbrains.annotations.PropertyKey

object JavaScriptParserBundle {
  const val BUNDLE: String = "messages.JavaScriptParserBundle"

  private val ourBundle: ResourceBundle = ResourceBundle.getBundle(BUNDLE)

  @JvmStatic
  fun message(
    @PropertyKey(resourceBundle = BUNDLE) key: String,
    vararg params: Any?,
  ): String {
    return BundleBase.messageOrDefault(ourBundle, key, null, *params)
  }
}
