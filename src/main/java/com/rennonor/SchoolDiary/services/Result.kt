package com.rennonor.SchoolDiary.services

import retrofit2.HttpException

/** What a Retrofit call ended with: a body, an HTTP error status, or a failure before any answer. */
sealed class Result<out T> {
    class Ok<out T>(val value: T, val raw: okhttp3.Response) : Result<T>()
    class Error(val exception: HttpException, val raw: okhttp3.Response) : Result<Nothing>()
    class Exception(val exception: Throwable) : Result<Nothing>()
}

/** As [Result], for calls whose successful answer may have no body. */
sealed class NullableResult<out T> {
    class Ok<out T>(val value: T?, val raw: okhttp3.Response) : NullableResult<T>()
    class Error(val exception: HttpException, val raw: okhttp3.Response) : NullableResult<Nothing>()
    class Exception(val exception: Throwable) : NullableResult<Nothing>()
}
