/*
 * Builds a serializable record of one call site for Java, Kotlin, Python, JavaScript and
 * TypeScript source. The record holds where the called name starts, its text, the receiver text
 * for qualified calls, the call's arguments and the file's imports. The offset-based build parses
 * the text, finds the call under the caret and hands off to the node-based build. That build uses
 * per-language node matchers to find the reference, argument list and called identifier. A missing
 * tree, call, reference or identifier gives null, while a missing argument list gives an empty
 * list.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.getTextAsStr

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.findLastChild
import fleet.org.jetbrains.kotlin.KtNodeTypes

import kotlinx.serialization.Serializable

/**
 * offset and position both point at the start of the called identifier, not at the caret offset
 * given to build, and language stores the Language enum's name.
 */
@Serializable
data class UsageInfo(
  val filePath: String,
  val offset: Int,
  val position: DocumentProvider.Position,
  val language: String,
  val name: String,
  val objectIdentifier: String,
  val arguments: List<ArgumentInfo>,
  val imports: List<ImportInfo>,
) {
  companion object {
    /**
     * Gives null when getAst cannot produce a tree or no call is found at offset; offset is used
     * only to locate the call.
     */
    fun build(filePath: String, offset: Int, text: String, language: Language): UsageInfo? {
      val ast = getAst(text, language) ?: return null
      val callUnderCaret = getCallUnderCaret(ast, language, offset) ?: return null
      return UsageInfo.build(filePath, text, language, ast, callUnderCaret)
    }

    /**
     * ast must be the tree of text and callNode a call node inside it, because imports come from
     * ast and position is computed against text.
     */
    fun build(filePath: String, text: String, language: Language, ast: SyntaxNode, callNode: SyntaxNode): UsageInfo? {
      if (language == Language.java) {
        val referenceExpr = callNode.findFirstChild(UsageInfoCompanionBuildReferenceExprClosure) ?: return null
        val argumentList = callNode.findFirstChild(UsageInfoCompanionBuildArgumentListClosure)
        // A call with no matched argument list still produces a record, with an empty argument
        // list.
        val arguments = argumentList?.let { ArgumentInfo.build(it, language) } ?: emptyList()

        // The last matching child of the reference is taken as the called name, so its start
        // offset, not callNode's, becomes the record's offset.
        val identifier = referenceExpr.findLastChild(UsageInfoCompanionBuildIdentifierClosure) ?: return null
        val identifierOffset = identifier.startOffset.toInt()
        // A dot child inside the reference marks a qualified call; unqualified calls get an empty
        // object identifier.
        val isDotCall = referenceExpr.findFirstChild(UsageInfoCompanionBuildIsDotCallClosure) != null
        val objectIdentifier = if (isDotCall) getObjectIdentifier(referenceExpr, language) else ""

        // Imports are gathered from the whole tree on every build, whatever the call's position.
        val imports = ImportInfo.build(ast, language)
        return UsageInfo(
          filePath,
          identifierOffset,
          Documents.toPosition(identifierOffset, text),
          language.name,
          identifier.getTextAsStr(),
          objectIdentifier,
          arguments,
          imports
        )
      }
      else if (language == Language.kotlin) {
        val referenceExpr = callNode.findFirstChild(UsageInfoCompanionBuildReferenceExprClosure2) ?: return null
        val argumentList = callNode.findFirstChild(UsageInfoCompanionBuildArgumentListClosure2)
        val arguments = argumentList?.let { ArgumentInfo.build(it, language) } ?: emptyList()

        val identifier = referenceExpr.findLastChild(UsageInfoCompanionBuildIdentifierClosure2) ?: return null
        val identifierOffset = identifier.startOffset.toInt()
        // a qualified Kotlin call is wrapped by a dot-qualified expression node
        // the call must be the selector, not the receiver, so it cannot start where the wrapper starts
        val callParent = callNode.parent()
        // For a.foo() the wrapper starts at a and the call at foo, so the offsets differ; for
        // foo().bar both start at foo, and the call counts as unqualified.
        val isDotCall = callParent != null && callParent.type == KtNodeTypes.DOT_QUALIFIED_EXPRESSION &&
          callParent.startOffset != callNode.startOffset
        // The dot is detected on the parent, but the receiver is still read through the reference
        // expression.
        val objectIdentifier = if (isDotCall) getObjectIdentifier(referenceExpr, language) else ""

        val imports = ImportInfo.build(ast, language)
        return UsageInfo(
          filePath,
          identifierOffset,
          Documents.toPosition(identifierOffset, text),
          language.name,
          identifier.getTextAsStr(),
          objectIdentifier,
          arguments,
          imports
        )
      }
      else if (language == Language.python) {
        val referenceExpr = callNode.findFirstChild(UsageInfoCompanionBuildReferenceExprClosure3) ?: return null
        val argumentList = callNode.findFirstChild(UsageInfoCompanionBuildArgumentListClosure3)
        val arguments = argumentList?.let { ArgumentInfo.build(it, language) } ?: emptyList()

        val identifier = referenceExpr.findLastChild(UsageInfoCompanionBuildIdentifierClosure3) ?: return null
        val identifierOffset = identifier.startOffset.toInt()
        val isDotCall = referenceExpr.findFirstChild(UsageInfoCompanionBuildIsDotCallClosure2) != null
        val objectIdentifier = if (isDotCall) getObjectIdentifier(referenceExpr, language) else ""

        val imports = ImportInfo.build(ast, language)
        return UsageInfo(
          filePath,
          identifierOffset,
          Documents.toPosition(identifierOffset, text),
          language.name,
          identifier.getTextAsStr(),
          objectIdentifier,
          arguments,
          imports
        )
      }
      else if (language == Language.javaScript || language == Language.typeScript) {
        val referenceExpr = callNode.findFirstChild(UsageInfoCompanionBuildReferenceExprClosure4) ?: return null
        val argumentList = callNode.findFirstChild(UsageInfoCompanionBuildArgumentListClosure4)
        val arguments = argumentList?.let { ArgumentInfo.build(it, language) } ?: emptyList()

        val identifier = referenceExpr.findLastChild(UsageInfoCompanionBuildIdentifierClosure4) ?: return null
        val identifierOffset = identifier.startOffset.toInt()
        val isDotCall = referenceExpr.findFirstChild(UsageInfoCompanionBuildIsDotCallClosure3) != null
        val objectIdentifier = if (isDotCall) getObjectIdentifier(referenceExpr, language) else ""

        val imports = ImportInfo.build(ast, language)
        return UsageInfo(
          filePath,
          identifierOffset,
          Documents.toPosition(identifierOffset, text),
          language.name,
          identifier.getTextAsStr(),
          objectIdentifier,
          arguments,
          imports
        )
      }
      // Any other language gives no record.
      return null
    }
  }
}
