package com.rennonor.SchoolDiary.services.response

/** What a callback-style task hands back: the result on success, or the error text. */
class RetrofitResponse<T>(val isSuccess: Boolean, val result: T?, val error: String?)
