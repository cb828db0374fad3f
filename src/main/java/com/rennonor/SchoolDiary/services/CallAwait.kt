package com.rennonor.SchoolDiary.services

import com.crashlytics.android.Crashlytics
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Awaits for completion of the request without blocking a thread.
 *
 * This suspending function is cancellable.
 * If the [Job] of the current coroutine is cancelled or completed while this suspending function is waiting, this function
 * immediately cancels the [Call] and throws [CancellationException].
 *
 * A non-successful response is thrown as [HttpException].
 */
suspend fun <T : Any> Call<T>.await(): T {
    // Throws NullPointerException when a successful response has no body. Use awaitResultNullable
    // for endpoints that may return an empty body.
    return suspendCancellableCoroutine { continuation ->
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>?, response: Response<T>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body == null) {
                        continuation.resumeWithException(
                            NullPointerException("Response body is null: $response")
                        )
                    }else{
                        continuation.resume(body as T)
                    }
                } else {
                    continuation.resumeWithException(HttpException(response))
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // Once the coroutine is cancelled, the failure caused by call.cancel() is dropped
                // and not rethrown.
                if (continuation.isCancelled) return
                continuation.resumeWithException(t)
            }
        })

        // Registered after enqueue, so cancelling the coroutine also cancels the in-flight HTTP
        // call.
        registerOnCompletion(this, continuation)
    }
}

/**
 * Suspend extension that allows suspend [Call] inside coroutine with checking status code of response
 */
suspend fun <T : Any> Call<T>.awaitResponse(): Response<T> = suspendCancellableCoroutine { continuation ->
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>?, response: Response<T>) {
            // Resumes with every response, including non-2xx ones. Callers must check isSuccessful
            // themselves.
            continuation.resume(response)
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            if (continuation.isCancelled) return
            continuation.resumeWithException(t)
        }
    })

    registerOnCompletion(this, continuation)
}

/**
 * Awaits for completion of the request and wrapping response body to [Result]
 *
 * This suspending function is cancellable.
 * If the [Job] of the current coroutine is cancelled or completed while this suspending function is waiting, this function
 * immediately cancels the [Call] and throws [CancellationException].
 *
 */
suspend fun <T : Any> Call<T>.awaitResult(): Result<T> = suspendCancellableCoroutine { continuation ->
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>?, response: Response<T>) {
            val result: Result<T>
            if (response.isSuccessful) {
                val body = response.body()
                result = if (body == null) {
                    // A 2xx response without a body is reported as Exception, not Ok.
                    Result.Exception(NullPointerException("Response body is null"))
                }else{
                    Result.Ok(body, response.raw())
                }
            } else {
                // A non-2xx status becomes Error with the raw response attached. Transport
                // failures become Exception instead.
                result = Result.Error(HttpException(response), response.raw())
            }
            continuation.resume(result)
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // Logged before the cancellation check, so failures caused by cancelling the call are
            // reported too.
            Crashlytics.logException(t)
            if (continuation.isCancelled) return
            continuation.resume(Result.Exception(t))
        }
    })

    registerOnCompletion(this, continuation)
}

/**
 * [awaitResult] as a plain function, for calls of any body type: a 2xx answer without a body
 * (a Call<Void>) comes back as Ok with a null value.
 */
@Suppress("UNCHECKED_CAST")
@JvmName("awaitResultOf")
suspend fun <T> awaitResult(call: Call<out T>): Result<T> =
    when (val result = awaitResultNullable(call as Call<Any>)) {
        is NullableResult.Ok -> Result.Ok(result.value as T, result.raw)
        is NullableResult.Error -> Result.Error(result.exception, result.raw)
        is NullableResult.Exception -> Result.Exception(result.exception)
    }

/** [awaitResultNullable] as a plain function. */
@Suppress("UNCHECKED_CAST")
@JvmName("awaitResultNullableOf")
suspend fun <T> awaitResultNullable(call: Call<out T>): NullableResult<T> =
    (call as Call<Any>).awaitResultNullable() as NullableResult<T>

/**
 * Awaits for completion of the request and wrapping response body to [NullableResult]
 *
 * This is similar to [awaitResult]. The difference is in handling response's body.
 *
 * This suspending function is cancellable.
 * If the [Job] of the current coroutine is cancelled or completed while this suspending function is waiting, this function
 * immediately cancels the [Call] and throws [CancellationException].
 */
suspend fun <T : Any> Call<T>.awaitResultNullable(): NullableResult<T> =
    suspendCancellableCoroutine { continuation ->
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                if (response.isSuccessful) {
                    // On success the body may be null, for example on an empty response.
                    continuation.resume(NullableResult.Ok(response.body(), response.raw()))
                } else {
                    continuation.resume(NullableResult.Error(HttpException(response), response.raw()))
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                Crashlytics.logException(t)
                if (continuation.isCancelled) return
                continuation.resume(NullableResult.Exception(t))
            }
        })

        registerOnCompletion(this, continuation)
    }

/**
 * Cancels the call only when the continuation is cancelled. Any exception from cancel() is
 * swallowed, so the handler never throws.
 */
private fun registerOnCompletion(call: Call<*>, continuation: CancellableContinuation<*>) {
    continuation.invokeOnCancellation {
        if (continuation.isCancelled) {
            try {
                call.cancel()
            } catch (ex: Throwable) {

            }
        }
    }
}
