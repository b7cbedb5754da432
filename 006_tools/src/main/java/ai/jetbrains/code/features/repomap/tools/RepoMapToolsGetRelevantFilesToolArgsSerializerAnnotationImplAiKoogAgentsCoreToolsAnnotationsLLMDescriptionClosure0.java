/*
 * Implements the LLMDescription annotation interface as an ordinary object that wraps one string
 * returned by value(), with equality and hashing that treat it like any other LLMDescription.
 */
package ai.jetbrains.code.features.repomap.tools;

import ai.koog.agents.core.tools.annotations.LLMDescription;

import java.lang.annotation.Annotation;

public final class RepoMapToolsGetRelevantFilesToolArgsSerializerAnnotationImplAiKoogAgentsCoreToolsAnnotationsLLMDescriptionClosure0
    implements LLMDescription {
  private final String value;

  public RepoMapToolsGetRelevantFilesToolArgsSerializerAnnotationImplAiKoogAgentsCoreToolsAnnotationsLLMDescriptionClosure0(String value) {
    this.value = value;
  }

  @Override
  public String value() {
    return value;
  }

  @Override
  public String toString() {
    return "@ai.koog.agents.core.tools.annotations.LLMDescription(value=" + value + ")";
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof LLMDescription)) return false;
    // Any LLMDescription with an equal value matches, whatever its class.
    if (!this.value().equals(((LLMDescription) other).value())) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Annotation hash rule: 127 times the member name's hash, XORed with the value's hash.
    return (127 * "value".hashCode()) ^ value.hashCode();
  }

  @Override
  public Class<? extends Annotation> annotationType() {
    return LLMDescription.class;
  }

}
