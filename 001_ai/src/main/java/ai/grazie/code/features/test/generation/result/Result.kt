/*
 * Holds either a success value or an error; Nothing in each variant lets it fit any Result.
 */
package ai.grazie.code.features.test.generation.result

public sealed interface Result<out ValueType, out ErrorType> {
    public data class Ok<ValueType>(val value: ValueType): Result<ValueType, Nothing>
    public data class Error<ErrorType>(val error: ErrorType): Result<Nothing, ErrorType>
}
