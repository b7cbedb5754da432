/*
 * Singleton JavaScript dialect built with JS_1_5 options, a null third argument and the listed
 * type strings.
 */
package fleet.com.intellij.lang.javascript

object JavascriptLanguage : JSLanguageDialect(
  "JavaScript",
  DialectOptionHolder.JS_1_5,
  null,
  "text/javascript",
  "application/javascript",
  "application/x-javascript",
  "jscript",
  "javascript",
  "javascript1.2",
  "text/ecmascript",
  "application/ecmascript",
  "text/paperscript",
)
