/*
 * Kinds of question answer, each read by Gson from the string in its @SerializedName.
 */
package com.rennonor.SchoolDiary.services.models

import com.google.gson.annotations.SerializedName

enum class QuestionAnswerType {
    @SerializedName("text")
    TEXT,
    @SerializedName("singleChoice")
    SINGLECHOICE,
    @SerializedName("multipleChoice")
    MULTIPLECHOICE,
    @SerializedName("documents")
    DOCUMENTS
}
