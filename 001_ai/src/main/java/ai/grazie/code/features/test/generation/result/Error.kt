/*
 * Lists the fixed failure cases of test generation as singleton objects.
 */
package ai.grazie.code.features.test.generation.result

public sealed class Error {
    public object NoTargetFound : Error()
    public object ParsingFailed : Error()
    public object NoText : Error()
}
