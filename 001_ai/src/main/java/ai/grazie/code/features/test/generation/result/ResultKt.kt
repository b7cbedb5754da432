/*
 * Adds helpers that test, read, transform or force out the content of a Result without a when
 * block at each call site.
 */
package ai.grazie.code.features.test.generation.result

public fun <ValueType, ErrorType> Result<ValueType, ErrorType>.isOk(): Boolean {
    return this is Result.Ok
}

public fun <ValueType, ErrorType> Result<ValueType, ErrorType>.isError(): Boolean {
    return this is Result.Error
}

public fun <ValueType, ErrorType> Result<ValueType, ErrorType>.valueOrNull(): ValueType? {
    // Null comes back both for an Error and for an Ok holding null, so isOk is needed to tell
    // these apart.
    return (this as? Result.Ok<ValueType>)?.value
}

public fun <ValueType, ErrorType> Result<ValueType, ErrorType>.errorOrNull(): ErrorType? {
    return (this as? Result.Error<ErrorType>)?.error
}

public suspend fun <ValueType, TransformedValueType, ErrorType> Result<ValueType, ErrorType>.mapSuccess(
    transform: suspend (ValueType) -> TransformedValueType
): Result<TransformedValueType, ErrorType> {
    // Only Ok values reach transform. An Error is returned unchanged because its value type is
    // Nothing, so Error(NoText) stays Error(NoText) whatever transform is passed.
    when (this) {
        is Result.Ok<ValueType> -> return Result.Ok(transform(value))
        is Result.Error<ErrorType> -> return this
    }
}

public fun <ValueType, ErrorType> Result<ValueType, ErrorType>.unwrap(): ValueType {
    return when (this) {
        is Result.Ok<ValueType> -> value
        is Result.Error<ErrorType> -> {
            // A Throwable error becomes the cause of the exception and keeps its stack trace; any
            // other error appears only through its toString in the message.
            if (error is Throwable) {
                throw IllegalStateException("called `Result.unwrap()` on an `Err` value", error)
            } else {
                throw IllegalStateException("called `Result.unwrap()` on an `Err` value: $error")
            }
        }
    }
}
