/*
 * Loads one resource bundle when the object is first used and formats keyed messages from it
 * through BundleHelper.
 */
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.util.BundleHelper

import java.util.ResourceBundle

import kotlin.jvm.JvmStatic

object JavaScriptFrontBackBundle {
  const val BUNDLE = "messages.JavaScriptFrontBackBundle"

  private val ourBundle: ResourceBundle = ResourceBundle.getBundle(BUNDLE)

  @JvmStatic
  fun message(
    key: String,
    vararg params: Any?,
  ): String {
    return BundleHelper.message(ourBundle, key, *params)
  }
}
