package com.rennonor.SchoolDiary

import com.google.gson.Gson

/** The JSON text of an object, as Gson writes it (for logs and request bodies). */
fun toJson(any: Any): String = Gson().toJson(any)
